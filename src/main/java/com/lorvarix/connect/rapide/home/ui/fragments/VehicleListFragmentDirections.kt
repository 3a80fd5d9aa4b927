/*
 * Supplies the navigation actions that leave the vehicle list. One goes to the detail screen and
 * carries an asset's id, registration and optional location. The other two take no arguments and
 * go to the search and group selection screens. The action class is private, so callers receive
 * only the NavDirections returned by the companion factories.
 */
package com.lorvarix.connect.rapide.home.ui.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.google.android.gms.maps.model.LatLng
import com.lorvarix.connect.rapide.R
import java.io.Serializable

class VehicleListFragmentDirections private constructor() {
  private data class ActionListToDetail(
    val assetId: String,
    val assetRegistration: String,
    val assetLatLng: LatLng? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_list_to_detail

    /**
     * The keys match those read by VehicleDetailFragmentArgs, so the detail screen can rebuild
     * these values from the bundle. A null location is still written under its key and comes back
     * as null.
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
    fun actionListToDetail(
      assetId: String,
      assetRegistration: String,
      assetLatLng: LatLng? = null
    ): NavDirections = ActionListToDetail(assetId, assetRegistration, assetLatLng)

    /**
     * ActionOnlyNavDirections carries just the action id with an empty arguments bundle, so the
     * target screen receives no values.
     */
    fun actionListToVehicleSearchFragments(): NavDirections =
        ActionOnlyNavDirections(R.id.action_list_to_vehicleSearchFragments)

    fun actionVehicleListFragmentToVehicleSelectionGroupFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_VehicleListFragment_to_vehicleSelectionGroupFragment)
  }
}
