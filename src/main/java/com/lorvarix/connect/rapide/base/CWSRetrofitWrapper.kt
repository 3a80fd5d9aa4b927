/*
 * Keeps one Retrofit instance in a var, so holders can swap it.
 */
package com.lorvarix.connect.rapide.base

import retrofit2.Retrofit

class CWSRetrofitWrapper(retrofit: Retrofit) {
    var cwsRetrofit: Retrofit = retrofit
}
