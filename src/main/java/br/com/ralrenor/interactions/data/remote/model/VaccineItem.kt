/*
 * Holds one vaccine record whose fields are all mutable, nullable and default to null; it
 * implements Serializable.
 */
package br.com.ralrenor.interactions.data.remote.model

import java.io.Serializable

/**
 * Because every parameter has a null default, VaccineItem() with no arguments is valid and fields
 * can be set afterwards.
 */
data class VaccineItem(
    var id: String? = null,
    var userId: String? = null,
    var type: Int? = null,
    var dose: Int? = null,
    var getVaccine: String? = null,
    var batch: String? = null,
    var vaccinePictureUrl: String? = null,
    var status: Int? = null,
    var rejectedDescription: String? = null,
    var vaccineExpiration: String? = null,
    var createdBy: String? = null,
    var updatedBy: String? = null,
    var createdAt: String? = null,
    var updatedAt: String? = null
) : Serializable
