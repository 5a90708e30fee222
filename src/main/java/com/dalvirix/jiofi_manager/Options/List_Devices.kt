/*
 * Holds immutable values for one device, where data-class equality compares all seven properties,
 * including Is_Self.
 */
package com.dalvirix.jiofi_manager.Options

data class List_Devices(
    val Type:Int,
    val Name:String,
    val Mac:String ,
    val IP:String,
    val Time:String,
    val Is_Self:Boolean,
    val Data:String
)
