/*
 * Lists company names, nulls as empty, after a leading empty entry.
 */
package br.com.ralrenor.interactions.data.remote.model

fun List<CompanyItem>.toStringList(): List<String> = map { it.name ?: "" }.toMutableList().apply { add(0, "") }
