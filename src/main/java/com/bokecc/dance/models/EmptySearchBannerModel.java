package com.bokecc.dance.models;

/**
 * 空搜索页banner占位
 */

public class EmptySearchBannerModel {
}
