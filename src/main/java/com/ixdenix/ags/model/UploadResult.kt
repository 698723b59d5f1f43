package com.ixdenix.ags.model

/**
 * Carries a single non-null URL string returned for an uploaded item.
 */
data class UploadResult(
    val url: String  // 上传后的 URL
)
