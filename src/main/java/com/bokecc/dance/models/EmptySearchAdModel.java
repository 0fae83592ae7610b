package com.bokecc.dance.models;

/**
 * 广告占位Model
 */

public class EmptySearchAdModel {
}
