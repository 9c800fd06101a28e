package com.obsavik.codingcubroidv2.extension

// Packs 64 flags into 8 hex bytes, the first flag of each group being the lowest bit
fun BooleanArray.toCommand(): String {
    // Any size other than 64 gives an empty command.
    if (size != 64) {
        return ""
    }

    var result = ""
    for (i in 0 until this.size step 8) {
        val byteArray = this.copyOfRange(i, i + 8)
        val binaryString = byteArray.joinToString("") { if (it) "1" else "0" }
        // Flags true then seven false read "10000000", which reverses to "00000001" and becomes
        // "01".
        val reversedBinaryString = binaryString.reversed()
        val decimalValue = reversedBinaryString.toInt(2)
        val hexString = "%02X".format(decimalValue)
        result += hexString
    }

    return result
}
