package BI;

/**
 * Thrown when read data cannot be turned into the value it stands for.
 */
public class QC extends Exception {
}
