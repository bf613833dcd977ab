package com.dalvifen.core.crypto.device

import kotlin.random.Random

/**
 * Возвращает системное имя устройства со случайным суффиксом
 * из 4 шестнадцатеричных цифр.
 * Формат: `<имя устройства>-<суффикс>`
 */
fun getUniqueDeviceName(): String {
    // nextInt(65535) returns 0..65534, so the suffix never reaches ffff; e.g. 255 becomes "ff",
    // padded to "00ff".
    val suffixRaw = Random.nextInt(SUFFIX_MAX).toString(HEX_RADIX)
    val suffix = suffixRaw.padStart(SUFFIX_LENGTH, '0')
    return "${getDeviceName()}-$suffix"
}

private const val SUFFIX_MAX = 65535

private const val SUFFIX_LENGTH = 4

private const val HEX_RADIX = 16
