/*
 * Declares an empty class with no fields or methods.
 */
package com.cynelia.rwb.net.bean;

public class PaginatedBean {
}
