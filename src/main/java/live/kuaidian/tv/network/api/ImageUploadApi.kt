/*
 * Uploads a local image as a form POST to /v1/resource/upload_image and parses the reply into an
 * ImageInfo, whose uuid, width and height CollectionRoleApi.addRoleImage takes. The file, width
 * and height are added only when filePath names an existing file; otherwise the form is sent with
 * no fields at all.
 */
package live.kuaidian.tv.network.api

import io.reactivex.rxjava3.core.Single
import li.etc.skyhttpclient.HttpExecutor
import li.etc.skyhttpclient.c.FormParams
import live.kuaidian.tv.model.media.ImageInfo
import live.kuaidian.tv.model.media.LocalImage
import live.kuaidian.tv.network.api.url.ApiUrls
import live.kuaidian.tv.network.response.ResponseParser
import okhttp3.Response
import java.io.File

/**
 * 图片上传API
 */
object ImageUploadApi {

    /**
     * 上传图片
     * 文件不存在时不附带图片及宽高
     */
    fun uploadImage(localImage: LocalImage): Single<ImageInfo> {
        val params = FormParams()

        val filePath = localImage.filePath
        // A null or empty filePath yields no File. For example, filePath "" skips the block below,
        // and the request carries no image, width or height.
        val file = if (!filePath.isNullOrEmpty()) File(filePath) else null
        if (file != null && file.exists()) {
            if (file.exists()) {
                // The file is wrapped as a FileParam with the application/octet-stream type and
                // stored in fileParams under the key image, apart from the plain width and height
                // params.
                val param = FormParams.FileParam(file, "application/octet-stream", "file")
                params.fileParams["image"] = param
            }
            params.addParam("width", localImage.width)
            params.addParam("height", localImage.height)
        }

        val request = ApiUrls.createRequest("/v1/resource/upload_image")
        request.params = params

        return HttpExecutor.execute(request.buildFormPost())
            .map { response: Response ->
                parseImageResponse(response)
            }
    }

    /**
     * 解析图片上传响应
     */
    private fun parseImageResponse(response: okhttp3.Response): ImageInfo {
        return ResponseParser.parseData(response, ImageInfo::class.java)
    }
}
