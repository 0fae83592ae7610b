/*
 * Each section type carries a mutable integer typeValue, numbered 1 to 4 in declaration order.
 */
package com.bokecc.dance.activity.localPlayer

enum class SectionPType(var typeValue:Int){
    Section_Open(1),
    Section_Close(2),
    Section_Drag_A(3),
    Section_Drag_B(4)
}
