package com.bokecc.basic.permission;

/**
 * 操作权限类型
 */

enum PermissionState {
    /** 表示用户已经授予该权限*/
    GRANTED,
    /** 表示用户选择了denied选项*/
    DENIED,
    /** 表示该权限不在系统权限列表中*/
    NOT_FOUND
}
