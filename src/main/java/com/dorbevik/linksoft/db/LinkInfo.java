package com.dorbevik.linksoft.db;

/**
 * One link of a parse result; ParseFragment keeps a list of them.
 */
public class LinkInfo {
}
