package com.bokecc.dance.models;

/**
 * 辅助hot
 */
public class EmptySearchHotModel {
}
