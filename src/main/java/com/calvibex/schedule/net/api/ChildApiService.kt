/*
 * Declares the backend endpoints as Retrofit suspend functions, each result wrapped in
 * ApiResponse. Babies, records, milestones and photos are addressed per baby, while special
 * records and albums are listed without a baby id. Records, special records and photos are fetched
 * page by page through PageDto, while babies, milestones and albums come back as whole lists.
 * Create and update share one payload type per entity, with the id carried in the path on update.
 * Retrofit leaves nullable query values such as favorite and the upload's babyId out of the URL
 * when they are null.
 */
package com.calvibex.schedule.net.api

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 后端接口。除登录两项与取回上传的文件外，都要带会话令牌（NetworkManager 加上）。
 * 删除类接口没有 data，声明为 ApiResponse<Any?>。列表的 type、category 为空串或 ALL 时不筛选。
 */
interface ChildApiService {

    /** 给手机号发验证码；data 为空 */
    @POST("auth/sms-code")
    suspend fun sendSmsCode(@Body body: SmsCodePayload): ApiResponse<Any?>

    /** 手机号 + 验证码登录，返回会话令牌与用户 */
    @POST("auth/login")
    suspend fun login(@Body body: LoginPayload): ApiResponse<LoginDto>

    @GET("bootstrap")
    suspend fun bootstrap(): ApiResponse<BootstrapDto>

    @GET("babies")
    suspend fun listBabies(): ApiResponse<List<BabyDto>>

    @POST("babies")
    suspend fun createBaby(@Body body: BabyPayload): ApiResponse<BabyDto>

    /**
     * Sends the whole payload, so every field of the baby is overwritten by what the caller
     * passes.
     */
    @PUT("babies/{id}")
    suspend fun updateBaby(@Path("id") id: String, @Body body: BabyPayload): ApiResponse<BabyDto>

    /** 连同该宝宝的记录、成就与照片一起删除 */
    @DELETE("babies/{id}")
    suspend fun deleteBaby(@Path("id") id: String): ApiResponse<Any?>

    /**
     * Takes no body; the baby is picked by the path id alone.
     */
    @POST("babies/{id}/current")
    suspend fun setCurrentBaby(@Path("id") id: String): ApiResponse<BabyDto>

    /** 按时间倒序分页；favorite 为 null 时不筛选 */
    @GET("records")
    suspend fun listRecords(
        @Query("babyId") babyId: String,
        @Query("type") type: String,
        @Query("category") category: String,
        @Query("favorite") favorite: Boolean?,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiResponse<PageDto<RecordDto>>

    /**
     * RecordPayload has no id, so the new record's id arrives only in the returned RecordDto.
     */
    @POST("records")
    suspend fun createRecord(@Body body: RecordPayload): ApiResponse<RecordDto>

    @PUT("records/{id}")
    suspend fun updateRecord(@Path("id") id: String, @Body body: RecordPayload): ApiResponse<RecordDto>

    @DELETE("records/{id}")
    suspend fun deleteRecord(@Path("id") id: String): ApiResponse<Any?>

    /**
     * Paged like listRecords, but filtered only by type and with no baby id.
     */
    @GET("special-records")
    suspend fun listSpecialRecords(
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiResponse<PageDto<SpecialRecordDto>>

    @POST("special-records")
    suspend fun createSpecialRecord(@Body body: SpecialRecordPayload): ApiResponse<SpecialRecordDto>

    /**
     * Returns the stored record after the update, in the same shape as a create.
     */
    @PUT("special-records/{id}")
    suspend fun updateSpecialRecord(
        @Path("id") id: String,
        @Body body: SpecialRecordPayload,
    ): ApiResponse<SpecialRecordDto>

    @DELETE("special-records/{id}")
    suspend fun deleteSpecialRecord(@Path("id") id: String): ApiResponse<Any?>

    /**
     * Not paged; the whole milestone list of one baby comes back at once.
     */
    @GET("milestones")
    suspend fun listMilestones(@Query("babyId") babyId: String): ApiResponse<List<MilestoneDto>>

    @POST("milestones")
    suspend fun createMilestone(@Body body: MilestonePayload): ApiResponse<MilestoneDto>

    @PUT("milestones/{id}")
    suspend fun updateMilestone(@Path("id") id: String, @Body body: MilestonePayload): ApiResponse<MilestoneDto>

    @DELETE("milestones/{id}")
    suspend fun deleteMilestone(@Path("id") id: String): ApiResponse<Any?>

    /**
     * Paged photos of one baby, with no type or favourite filter, unlike records.
     */
    @GET("photos")
    suspend fun listPhotos(
        @Query("babyId") babyId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiResponse<PageDto<PhotoDto>>

    /**
     * Photos can be created and deleted, but there is no update endpoint for them.
     */
    @POST("photos")
    suspend fun createPhoto(@Body body: PhotoPayload): ApiResponse<PhotoDto>

    @DELETE("photos/{id}")
    suspend fun deletePhoto(@Path("id") id: String): ApiResponse<Any?>

    /**
     * Albums are listed for the user as a whole, with no baby id and no paging.
     */
    @GET("albums")
    suspend fun listAlbums(): ApiResponse<List<AlbumDto>>

    @POST("albums")
    suspend fun createAlbum(@Body body: AlbumPayload): ApiResponse<AlbumDto>

    /**
     * The payload also carries count and system exactly as the caller sets them.
     */
    @PUT("albums/{id}")
    suspend fun updateAlbum(@Path("id") id: String, @Body body: AlbumPayload): ApiResponse<AlbumDto>

    @DELETE("albums/{id}")
    suspend fun deleteAlbum(@Path("id") id: String): ApiResponse<Any?>

    /** 上传一张图片（表单字段 file），返回可直接加载的地址 */
    @Multipart
    @POST("files")
    suspend fun uploadImage(
        @Part file: MultipartBody.Part,
        @Query("babyId") babyId: String?,
    ): ApiResponse<UploadDto>
}
