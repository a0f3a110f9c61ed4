package com.ir;

/**
 * One entry of the picture list (images3.xml): the picture's file name on the content server and
 * its size in bytes.
 */
public class ImageHolder {
    String name;
    int size;
}
