/*
 * Keeps countries as three parallel lists of names, codes and ids, filled through setElement or
 * setElementsbyList and read back by position. Every add appends to all three lists at once, so
 * one index names the same country in each. The index getters do no bounds check and throw past
 * the end.
 */
package com.dordevik.dordevik.models

class CountryUtilities {
    private val listCountryNames = ArrayList<String>()
    private val listCountryCodeNames = ArrayList<String>()
    private val listCountryIds = ArrayList<Int>()

    fun setElement(name: String, codeName: String, id: Int) {
        listCountryNames.add(name)
        listCountryCodeNames.add(codeName)
        listCountryIds.add(id)

    }

    /**
     * A country without a name or a code is left out of all three lists.
     */
    fun setElementsbyList(list: ArrayList<CountryResponse>) {
        for (item in list){
            if (item.str_name == null || item.str_code == null) continue
            item.str_name?.let { listCountryNames.add(it) }
            item.str_code?.let { listCountryCodeNames.add(it) }
            listCountryIds.add(item.id_country)

        }


    }

    fun getCodeNameCountryByIndex(i: Int): String {
        return listCountryCodeNames[i]
    }

    fun getNameCountryByIndex(i: Int): String {
        return listCountryNames[i]
    }

    /**
     * Hands out the list itself rather than a copy, so changes made by a caller show up here.
     */
    fun getListCountryNames(): ArrayList<String>{
        return listCountryNames
    }
    fun getListCountryCodeNames(): ArrayList<String>{
        return listCountryCodeNames
    }

    fun getIdyByIndex(i:Int):Int{
        return listCountryIds[i]
    }
}
