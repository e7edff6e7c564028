/*
 * Suspend adapters that turn callback-based Play Services Tasks and Glide requests into single
 * awaited values. Each one registers a listener and resumes the coroutine once with either the
 * result or an exception.
 */
package voiceapp.faceclip.utils

import android.graphics.drawable.Drawable

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.tasks.Task

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Built on suspendCoroutine, so the caller stays suspended until the task completes, whatever the
 * outcome.
 */
suspend fun <T> Task<T>.await(): T = suspendCoroutine { cont ->
    addOnCompleteListener { task ->
        if (task.isSuccessful) {
            cont.resume(task.result)
        } else {
            // A failed task without an exception still resumes the caller, using a generic
            // RuntimeException.
            cont.resumeWithException(task.exception ?: RuntimeException("Unknown task exception"))
        }
    }
}

/**
 * The load starts through into(); Glide then calls back on this target with ready, cleared or
 * failed.
 */
suspend fun <T> RequestBuilder<T>.await(): T = suspendCancellableCoroutine { cont ->
    into(object : CustomTarget<T>() {
        override fun onResourceReady(resource: T & Any, transition: Transition<in T>?) {
            // The isActive check skips the resume when the caller's coroutine has already been
            // cancelled.
            if (cont.isActive) cont.resume(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            // Glide may also clear the target after the picture was delivered, when the coroutine has
            // already resumed.
            if (cont.isActive) cont.resumeWithException(RuntimeException("Load is cancelled and its resources are freed"))
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            cont.resumeWithException(RuntimeException("Load is failed and its resources are freed"))
        }
    })
}
