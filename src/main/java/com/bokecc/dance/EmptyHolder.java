package com.bokecc.dance;

class EmptyHolder {
}
