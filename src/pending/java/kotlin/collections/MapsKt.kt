package kotlin.collections

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlin.SinceKotlin

/**
 * Returns a new map with the entries of [map] and those of [map1].
 */
public fun <K, V> a(map: LinkedHashMap<out K, V>, map1: LinkedHashMap<out K, V>): Map<K, V> = map.plus(map1)

/**
 * Converts [list] of pairs into a [Map].
 */
public fun <K, V> b(list: ArrayList<out Pair<K, V>>): Map<K, V> = list.toMap()

/**
 * Returns a read-only copy of [map].
 */
@SinceKotlin("1.1")
public fun <K, V> c(map: LinkedHashMap<out K, V>): Map<K, V> = map.toMap()
