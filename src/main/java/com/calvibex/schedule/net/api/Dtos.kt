/*
 * Defines the Gson-mapped bodies exchanged with the backend. Dto classes arrive in
 * ApiResponse.data, and Payload classes go out as request bodies. Each payload repeats its Dto's
 * fields without the id, because ids travel in the URL path.
 */
package com.calvibex.schedule.net.api

// 与后端交换的数据。每个参数都有默认值，Gson 才会用无参构造，缺少的字段取默认值。
// type、category、mood 用枚举的 name 传递。

/** 登录用户 */
data class UserDto(
    val id: String = "",
    val phone: String = ""
)

/**
 * Body of the SMS code request; only the phone number is sent.
 */
data class SmsCodePayload(val phone: String = "")

/**
 * code is the SMS code received for this same phone number.
 */
data class LoginPayload(
    val phone: String = "",
    val code: String = ""
)

/** 登录结果：会话令牌与用户 */
data class LoginDto(
    val token: String = "",
    val user: UserDto = UserDto()
)

/** 启动时一次取回：用户、全部宝宝与当前宝宝 */
data class BootstrapDto(
    val user: UserDto = UserDto(),
    val babies: List<BabyDto> = emptyList(),
    val currentBaby: BabyDto? = null
)

/** gender：0 未知，1 男孩，2 女孩 */
data class BabyDto(
    val id: String = "",
    val nickname: String = "",
    val gender: Int = 0,
    val birthTimeMs: Long = 0L,
    val birthHeight: Float = 0f,
    val birthWeight: Float = 0f,
    val avatarPath: String = "",
    val isCurrent: Boolean = false
)

/** 当前宝宝由 setCurrentBaby 设定，不在这里 */
data class BabyPayload(
    val nickname: String = "",
    val gender: Int = 0,
    val birthTimeMs: Long = 0L,
    val birthHeight: Float = 0f,
    val birthWeight: Float = 0f,
    val avatarPath: String = ""
)

/**
 * metrics maps a name to a float value, tags and mediaPaths are plain string lists, and mood may
 * be null.
 */
data class RecordDto(
    val id: String = "",
    val babyId: String = "",
    val type: String = "",
    val category: String = "",
    val timestamp: Long = 0L,
    val title: String = "",
    val content: String = "",
    val tags: List<String> = emptyList(),
    val favorite: Boolean = false,
    val mood: String? = null,
    val mediaPaths: List<String> = emptyList(),
    val metrics: Map<String, Float> = emptyMap(),
    val location: String = ""
)

/**
 * Same fields as RecordDto except id, which goes in the path when updating.
 */
data class RecordPayload(
    val babyId: String = "",
    val type: String = "",
    val category: String = "",
    val timestamp: Long = 0L,
    val title: String = "",
    val content: String = "",
    val tags: List<String> = emptyList(),
    val favorite: Boolean = false,
    val mood: String? = null,
    val mediaPaths: List<String> = emptyList(),
    val metrics: Map<String, Float> = emptyMap(),
    val location: String = ""
)

/** 专项记账属于用户，不分宝宝 */
data class SpecialRecordDto(
    val id: String = "",
    val type: String = "",
    val timestamp: Long = 0L,
    val title: String = "",
    val content: String = "",
    val metrics: Map<String, Float> = emptyMap()
)

/**
 * Carries neither an id nor a baby id; the record id goes in the path for updates.
 */
data class SpecialRecordPayload(
    val type: String = "",
    val timestamp: Long = 0L,
    val title: String = "",
    val content: String = "",
    val metrics: Map<String, Float> = emptyMap()
)

/**
 * ageText and ageMonths are kept as sent; neither is derived here from timestamp.
 */
data class MilestoneDto(
    val id: String = "",
    val babyId: String = "",
    val title: String = "",
    val timestamp: Long = 0L,
    val ageText: String = "",
    val ageMonths: Int = 0
)

/**
 * Same fields as MilestoneDto without the id.
 */
data class MilestonePayload(
    val babyId: String = "",
    val title: String = "",
    val timestamp: Long = 0L,
    val ageText: String = "",
    val ageMonths: Int = 0
)

/** remoteUrl 是上传后的地址，localPath 是手机上的原图 */
data class PhotoDto(
    val id: String = "",
    val babyId: String = "",
    val localPath: String = "",
    val remoteUrl: String = "",
    val timestamp: Long = 0L,
    val caption: String = ""
)

/**
 * Same fields as PhotoDto without the id; with no photo update endpoint it is used only for
 * createPhoto.
 */
data class PhotoPayload(
    val babyId: String = "",
    val localPath: String = "",
    val remoteUrl: String = "",
    val timestamp: Long = 0L,
    val caption: String = ""
)

/** 系统相册（system）不可删除 */
data class AlbumDto(
    val id: String = "",
    val name: String = "",
    val coverPaths: List<String> = emptyList(),
    val count: Int = 0,
    val system: Boolean = false
)

/**
 * Same fields as AlbumDto without the id, including count and system as the caller sets them.
 */
data class AlbumPayload(
    val name: String = "",
    val coverPaths: List<String> = emptyList(),
    val count: Int = 0,
    val system: Boolean = false
)

/** 上传图片的结果：可直接加载的地址 */
data class UploadDto(val url: String = "")
