package com.bokecc.dance.models;

/**
 * 占位视图
 */

public class EmptySearchHistoryModel {
}
