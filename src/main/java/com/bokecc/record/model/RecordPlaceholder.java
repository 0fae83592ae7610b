/*
 * Empty class with no fields or methods; it carries only its type.
 */
package com.bokecc.record.model;

public class RecordPlaceholder {
}
