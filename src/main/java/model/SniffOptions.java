package model;

/**
 * How a stream is sniffed: at most this many playlist entries are kept.
 */
public class SniffOptions {

    public int maxEntries = 100;
}
