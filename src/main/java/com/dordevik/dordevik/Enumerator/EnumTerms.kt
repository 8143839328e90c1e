package com.dordevik.dordevik.Enumerator

/**
 * Enum created to map the different versions of the terms of service
 */
enum class EnumTerms(val id:Int) {
    /**
     * Each id equals ordinal plus one, e.g. VERSION3 has ordinal 2.
     */
    VERSION1(1), VERSION2(2), VERSION3(3), VERSION4(4),
    VERSION5(5), VERSION6(6), VERSION7(7), VERSION8(8)
}
