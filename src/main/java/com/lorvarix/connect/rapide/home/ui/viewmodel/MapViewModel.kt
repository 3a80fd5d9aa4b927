/*
 * Holds the map screen's state: it loads the logged-in person at creation, stores map preferences
 * in SharedPreferences, and keeps the bottom sheet state in the SavedStateHandle. UI actions such
 * as map mode, traffic, auto zoom and settings each go through a separate single-event source that
 * the screen observes through the LiveData getters. Logout starts the repository cleanup, removes
 * the Koin customerId property and clears all preferences before signalling the screen.
 */
package com.lorvarix.connect.rapide.home.ui.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.GoogleMap
import com.lorvarix.connect.rapide.common.SingleLiveEvent
import com.lorvarix.connect.rapide.common.model.Error
import com.lorvarix.connect.rapide.common.model.Success
import com.lorvarix.connect.rapide.common.room.entity.Person
import com.lorvarix.connect.rapide.coroutines.CoroutineDispatcherProvider
import com.lorvarix.connect.rapide.home.ui.model.MapEvents
import com.lorvarix.connect.rapide.home.ui.repository.MapRepository
import com.lorvarix.connect.rapide.util.AppConst
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class MapViewModel(
    private val prefs: SharedPreferences,
    private val dispatcherProvider: CoroutineDispatcherProvider,
    private val mapRepository: MapRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    // Person of the logged-in user
    private val _person: MutableLiveData<Person> = MutableLiveData<Person>()

    /**
     * Each action has its own event source, so an observer of one kind never receives another
     * kind; toggleMapMode signals through this one.
     */
    private val _mapActions: SingleLiveEvent<MapEvents> = SingleLiveEvent<MapEvents>()

     private val _logoutAction: SingleLiveEvent<MapEvents> = SingleLiveEvent<MapEvents>()

    private val _settingsAction: SingleLiveEvent<MapEvents> = SingleLiveEvent<MapEvents>()

     private val _trafficModeAction: SingleLiveEvent<MapEvents> = SingleLiveEvent<MapEvents>()

    private val _autoZoomAction: SingleLiveEvent<MapEvents> = SingleLiveEvent<MapEvents>()

    private val _markerSliderAction: SingleLiveEvent<MapEvents> = SingleLiveEvent<MapEvents>()

    /**
     * A value of -1 means no mode was picked in this ViewModel instance yet, so getMapType falls
     * back to the saved preference.
     */
    private var mapModeType: Int = -1

    var bottomSheetBehaviour = -1

    // Key of the bottom sheet state in the saved state handle
    private val bottomSheetBehaviorKEY = "BOTTOM_SHEET_BEHAVIOUR_STATE"


    fun getMapActions(): LiveData<MapEvents> {
        return _mapActions
    }

    fun getLogoutAction(): LiveData<MapEvents> {
        return _logoutAction
    }

    fun getSettingsAction(): LiveData<MapEvents> {
        return _settingsAction
    }

    fun getTrafficAction(): LiveData<MapEvents> {
        return _trafficModeAction
    }

    fun getAutoZoomAction(): LiveData<MapEvents> {
        return _autoZoomAction
    }

    fun getClusterZoom(): LiveData<MapEvents> {
        return _markerSliderAction

    }

    init {
        getLoggedInUser()
    }

    fun observeUser(): LiveData<Person> {
        return _person
    }

    /**
     * Calls the repository twice: a Success from the first call publishes the person, and an Error
     * from the second publishes null. Setting value directly relies on launching on the main
     * dispatcher.
     */
    private fun getLoggedInUser() {
        viewModelScope.launch(dispatcherProvider.main()){
            val resultsQuery = mapRepository.getUser()
            if (resultsQuery is Success) {
                _person.value = resultsQuery.data
            }
            val errorQuery = mapRepository.getUser()
            if (errorQuery is Error) {
                _person.value = null
            }
        }
    }

    /**
     * The repository logout runs in a launched coroutine, so preferences are cleared and the
     * logout event is signalled without waiting for the database work to finish.
     */
    fun logout(){
       viewModelScope.launch {
            mapRepository.logOut()
        }
        clearAllUserResource()
        _logoutAction.call()
    }

    /**
     * The mode is persisted and also cached in mapModeType, which getMapType prefers over the
     * stored value.
     */
    fun toggleMapMode(mapMode: Int){
        saveMapType(mapMode)
        mapModeType = mapMode
        _mapActions.call()
    }

    fun goToSettings(){
        _settingsAction.call()
    }

    fun toggleTrafficMode(isOn: Boolean){
        // Uses commit, which writes synchronously before observers are signalled, whereas the
        // other setters use apply.
        val editor = prefs.edit()
        editor.putBoolean(AppConst.TRAFFIC_MODE, isOn)
        editor.commit()
        _trafficModeAction.call()
    }

    fun getTrafficMode(): Boolean{
        return prefs.getBoolean(AppConst.TRAFFIC_MODE, false)
    }

    fun toggleAutoZoom(isOn: Boolean){
        val editor = prefs.edit()
        editor.putBoolean(AppConst.AUTO_ZOOM, isOn)
        editor.apply()
        _autoZoomAction.call()
    }

    /**
     * Auto zoom defaults to on, while traffic mode defaults to off.
     */
    fun getAutoZoomMode(): Boolean{
        return prefs.getBoolean(AppConst.AUTO_ZOOM, true)
    }

    /**
     * Unlike the other actions, this event carries the new level; for example, 12.5f reaches
     * observers as ClusterZoomLevel(12.5f).
     */
    fun setClusterZoom(zoomLevel: Float){
        val editor = prefs.edit()
        editor.putFloat(AppConst.CLUSTER_ZOOM, zoomLevel)
        editor.apply()
        _markerSliderAction.value = MapEvents.ClusterZoomLevel(zoomLevel)
    }

    fun getClusterZoomPref():Float{
        return prefs.getFloat(AppConst.CLUSTER_ZOOM, 8.0f)
    }

    fun saveMapType(mapType: Int){
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putInt(AppConst.MAP_VIEW_MODE, mapType)
        editor.apply()
    }

    fun getMapType(): Int{
        // Any value of 0 or more counts as chosen; otherwise the stored mode is used, defaulting
        // to the normal map type.
        if(mapModeType >=0){
            return mapModeType
        }
        return prefs.getInt(AppConst.MAP_VIEW_MODE, GoogleMap.MAP_TYPE_NORMAL)
    }


    /**
     * Clears every entry in these preferences, token entries included, and commits synchronously
     * so nothing remains when logout is signalled.
     */
    private fun clearAllUserResource() {
        KoinJavaComponent.getKoin().deleteProperty("customerId")
        val prefEditor = prefs.edit()
        prefEditor.clear()
        prefEditor.commit()
    }

    /**
     * Overwrites the stored access token with a fixed string, so later reads no longer return the
     * previous token.
     */
    fun invalidateAccessToken(){
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString(AppConst.TOKEN, "1234567890ABCDEF1234567890ABCDEF")
        editor.apply()
    }

    /**
     * Works like invalidateAccessToken, but for the refresh token entry.
     */
    fun invalidateRefreshToken(){
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString(AppConst.REFRESH_TOKEN, "1234567890ABCDEF1234567890ABCDEF")
        editor.apply()
    }

    /**
     * The state is kept in the SavedStateHandle under bottomSheetBehaviorKEY, and
     * getBottomSheetState returns 0 until it has been set.
     */
    fun setBottomSheetState(state: Int) {
        savedStateHandle.set(bottomSheetBehaviorKEY, state)
    }

   fun getBottomSheetState(): Int{
       return savedStateHandle[bottomSheetBehaviorKEY] ?: 0
    }
}
