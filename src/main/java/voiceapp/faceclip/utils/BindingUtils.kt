/*
 * Builds a subscription label by joining the SKU price with its readable billing period.
 */
package voiceapp.faceclip.utils

import android.content.Context

import com.android.billingclient.api.SkuDetails

/**
 * A null skuDetails produces no label text.
 */
fun getSubsInfoString(context: Context, skuDetails: SkuDetails?): String =
    skuDetails?.let { "${it.price} ${context.convertIso8601SubsPeriodToReadableString(it.subscriptionPeriod)}" } ?: ""
