/*
 * Builds the navigation action that reopens the vehicle detail screen from itself with another
 * asset. The companion factory returns a private NavDirections whose arguments bundle uses the
 * same keys that VehicleDetailFragmentArgs.fromBundle reads, so the target screen can decode it.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.google.android.gms.maps.model.LatLng
import com.lorvarix.connect.rapide.R
import java.io.Serializable

class VehicleDetailFragmentDirections private constructor() {
  private data class ActionVehicleDetailFragmentSelf(
    val assetId: String,
    val assetRegistration: String,
    val assetLatLng: LatLng? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_VehicleDetailFragment_self

    /**
     * The Bundle is built fresh on each read. The location key is written even when the location
     * is null, and fromBundle then reads it back as null.
     */
    override val arguments: Bundle
      get() {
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
  }

  companion object {
    fun actionVehicleDetailFragmentSelf(
      assetId: String,
      assetRegistration: String,
      assetLatLng: LatLng? = null
    ): NavDirections = ActionVehicleDetailFragmentSelf(assetId, assetRegistration, assetLatLng)
  }
}
