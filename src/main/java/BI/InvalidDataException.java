package BI;

/**
 * Thrown when read data cannot be turned into the value it stands for; unchecked, as the file
 * reader parses references anywhere.
 */
public class InvalidDataException extends RuntimeException {
}
