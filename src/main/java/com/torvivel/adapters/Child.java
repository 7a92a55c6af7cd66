package com.torvivel.adapters;

/**
 * Element type of the date lists; no member is used.
 */
public class Child {
}
