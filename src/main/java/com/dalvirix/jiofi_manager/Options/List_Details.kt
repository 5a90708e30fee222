/*
 * Holds an immutable name and detail pair, where data-class equality compares both strings.
 */
package com.dalvirix.jiofi_manager.Options

data class List_Details(
    val Name:String,
    val Detail : String
)
