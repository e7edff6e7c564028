/*
 * Marker interface that AdMob and Yandex banner classes implement.
 */
package voiceapp.faceclip.ad

interface AdBanner
