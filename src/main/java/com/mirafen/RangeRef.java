package com.mirafen;

/**
 * A range of cells as the component hands it to its users.
 */
public class RangeRef
{
}
