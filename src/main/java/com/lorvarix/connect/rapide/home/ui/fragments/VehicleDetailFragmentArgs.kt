/*
 * Carries the three navigation arguments for the vehicle detail screen and converts them to and
 * from a Bundle or a SavedStateHandle. The two writers and the two readers must agree on the keys
 * "assetId", "assetRegistration" and "assetLatLng", so renaming a key on one side breaks the round
 * trip. The readers throw IllegalArgumentException when the id or the registration is absent or
 * null. A missing location falls back to null instead.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

data class VehicleDetailFragmentArgs(
  val assetId: String,
  val assetRegistration: String,
  val assetLatLng: LatLng? = null
) : NavArgs {
  /**
   * Each field is written under its key. The LatLng branch picks putParcelable when LatLng is
   * Parcelable and putSerializable otherwise. A null location is still stored under its key, so
   * fromBundle finds the key and reads back null.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("assetId", this.assetId)
    result.putString("assetRegistration", this.assetRegistration)
    if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
      result.putParcelable("assetLatLng", this.assetLatLng as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
      result.putSerializable("assetLatLng", this.assetLatLng as Serializable?)
    }
    return result
  }

  /**
   * Mirrors toBundle for a SavedStateHandle. Because set accepts the nullable location, the
   * "assetLatLng" key exists even when assetLatLng is null.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("assetId", this.assetId)
    result.set("assetRegistration", this.assetRegistration)
    if (Parcelable::class.java.isAssignableFrom(LatLng::class.java)) {
      result.set("assetLatLng", this.assetLatLng as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
      result.set("assetLatLng", this.assetLatLng as Serializable?)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): VehicleDetailFragmentArgs {
      // The class loader is set so that bundle.get below can unmarshal a Parcelable LatLng.
      bundle.classLoader = VehicleDetailFragmentArgs::class.java.classLoader
      // A present-but-null key and an absent key are both rejected, each with its own message. For
      // example, a Bundle holding only assetRegistration fails here, before that field is read.
      val __assetId : String?
      if (bundle.containsKey("assetId")) {
        __assetId = bundle.getString("assetId")
        if (__assetId == null) {
          throw IllegalArgumentException("Argument \"assetId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assetId\" is missing and does not have an android:defaultValue")
      }
      val __assetRegistration : String?
      if (bundle.containsKey("assetRegistration")) {
        __assetRegistration = bundle.getString("assetRegistration")
        if (__assetRegistration == null) {
          throw IllegalArgumentException("Argument \"assetRegistration\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assetRegistration\" is missing and does not have an android:defaultValue")
      }
      // Unlike the two strings, a missing location key is allowed and yields null rather than an
      // exception.
      val __assetLatLng : LatLng?
      if (bundle.containsKey("assetLatLng")) {
        // This check only confirms that LatLng can be stored in a Bundle. The value itself is cast
        // to LatLng?, so a stored null passes through unchanged.
        if (Parcelable::class.java.isAssignableFrom(LatLng::class.java) ||
            Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
          __assetLatLng = bundle.get("assetLatLng") as LatLng?
        } else {
          throw UnsupportedOperationException(LatLng::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __assetLatLng = null
      }
      return VehicleDetailFragmentArgs(__assetId, __assetRegistration, __assetLatLng)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): VehicleDetailFragmentArgs {
      val __assetId : String?
      if (savedStateHandle.contains("assetId")) {
        __assetId = savedStateHandle["assetId"]
        if (__assetId == null) {
          throw IllegalArgumentException("Argument \"assetId\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assetId\" is missing and does not have an android:defaultValue")
      }
      val __assetRegistration : String?
      if (savedStateHandle.contains("assetRegistration")) {
        __assetRegistration = savedStateHandle["assetRegistration"]
        if (__assetRegistration == null) {
          throw IllegalArgumentException("Argument \"assetRegistration\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"assetRegistration\" is missing and does not have an android:defaultValue")
      }
      val __assetLatLng : LatLng?
      if (savedStateHandle.contains("assetLatLng")) {
        if (Parcelable::class.java.isAssignableFrom(LatLng::class.java) ||
            Serializable::class.java.isAssignableFrom(LatLng::class.java)) {
          __assetLatLng = savedStateHandle["assetLatLng"]
        } else {
          throw UnsupportedOperationException(LatLng::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __assetLatLng = null
      }
      return VehicleDetailFragmentArgs(__assetId, __assetRegistration, __assetLatLng)
    }
  }
}
