/*
 * Uploads a local file to the server as multipart form data and downloads images as raw bytes,
 * turning each outcome into a NetworkResponse or a nullable byte array. An upload first reads and
 * size-checks the file, stopping with a local error code before any request, and only then posts
 * the bytes with the authenticated client. Downloads use the separate unauthenticated client with
 * their own timeouts. Coroutine cancellation is rethrown on both paths, while other errors are
 * logged and reported as failures.
 */
package com.dalvifen.core.data.file.datasource

import co.touchlab.kermit.Logger
import com.dalvifen.core.data.di.AuthenticatedHttpClient
import com.dalvifen.core.data.di.UnauthenticatedHttpClient
import com.dalvifen.core.data.file.FileReader
import com.dalvifen.core.data.file.model.FileUploadResponseDataModel
import com.dalvifen.core.data.network.ApiErrorResponseDataModel
import com.dalvifen.core.data.network.NetworkResponse
import com.dalvifen.core.data.network.ResponseHandler
import com.dalvifen.core.domain.file.ImageUploadConstraints
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import me.tatarka.inject.annotations.Inject

@Inject
class FileRemoteDataSource(
  @AuthenticatedHttpClient private val httpClient: HttpClient,
  @UnauthenticatedHttpClient private val downloadClient: HttpClient,
  private val responseHandler: ResponseHandler,
  private val fileReader: FileReader
) {

  /**
   * These error codes come back in Failure.errorCode with a null status code, which marks a
   * rejection made before any network call.
   */
  internal companion object {
    const val IMAGE_DOWNLOAD_TIMEOUT_MILLIS = 60_000L
    const val ERROR_FILE_TOO_LARGE = "file_too_large"
    const val ERROR_FILE_READ = "file_read_error"
  }

  private val logger = Logger.withTag("FileRemoteDataSource")

  /**
   * Result of the local read step: either the bytes to send, or the error code to return without
   * posting.
   */
  private sealed interface UploadSource {
    data class Ready(val bytes: ByteArray) : UploadSource
    data class Rejected(val errorCode: String) : UploadSource
  }

  suspend fun uploadFile(
    filePath: String,
    profileId: String
  ): NetworkResponse<FileUploadResponseDataModel> {
    // A Rejected source returns from uploadFile at once, so postFile only receives bytes that
    // passed the size checks.
    val source = when (val bytes = readUploadBytes(filePath)) {
      is UploadSource.Rejected ->
        return NetworkResponse.Failure(null, bytes.errorCode)
      is UploadSource.Ready -> bytes
    }
    return postFile(filePath, profileId, source.bytes)
  }

  // 업로드 직전에는 메타데이터 크기를 먼저 확인하고, 실제 바이트 크기도 한 번 더 검증한다.
  // 한도(10 MiB) 초과/읽기 실패는 각각의 에러 코드를 돌려준다.
  private suspend fun readUploadBytes(filePath: String): UploadSource {
    // When the size cannot be determined (null), this pre-check is skipped and only the check
    // after reading applies.
    fileReader.getFileSize(filePath)?.let { size ->
      if (size > ImageUploadConstraints.MAX_UPLOAD_BYTES) {
        logger.e("File too large to upload: $size bytes")
        return UploadSource.Rejected(ERROR_FILE_TOO_LARGE)
      }
    }

    val bytes = fileReader.readBytes(filePath) ?: run {
      logger.e("Failed to read file for upload: $filePath")
      return UploadSource.Rejected(ERROR_FILE_READ)
    }
    return if (bytes.size > ImageUploadConstraints.MAX_UPLOAD_BYTES) {
      logger.e("File too large to upload: ${bytes.size} bytes")
      UploadSource.Rejected(ERROR_FILE_TOO_LARGE)
    } else {
      UploadSource.Ready(bytes)
    }
  }

  private suspend fun postFile(
    filePath: String,
    profileId: String,
    bytes: ByteArray
  ): NetworkResponse<FileUploadResponseDataModel> {
    val fileName = fileReader.getFileName(filePath)
    val mimeType = fileReader.getMimeType(filePath)

    val statement = httpClient.preparePost("files") {
      parameter("profileID", profileId)
      setBody(
        MultiPartFormDataContent(
          formData {
            append(
              key = "file",
              value = bytes,
              headers = Headers.build {
                append(HttpHeaders.ContentType, mimeType)
                // The part carries the reader's MIME type and the file name placed inside quotes
                // as returned by getFileName.
                append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
              }
            )
          }
        )
      )
    }

    // execute runs outside the try, so an exception while sending the request propagates to the
    // caller instead of becoming a Failure.
    val response: HttpResponse = statement.execute()
    return try {
      val bodyText: String = response.bodyAsText()
      if (response.status.isSuccess()) {
        // A successful status with a blank body yields a Failure that keeps the status code but
        // has no error code.
        if (bodyText.isNotEmpty() && bodyText.isNotBlank()) {
          NetworkResponse.Success(
            responseHandler.json.decodeFromString<FileUploadResponseDataModel>(
              bodyText
            )
          )
        } else {
          NetworkResponse.Failure(response.status.value, null)
        }
      } else {
        // Decoding is wrapped so that a non-JSON error body does not fall into the generic catch,
        // which would lose the status code.
        val errorResponse = runCatching {
          responseHandler.json.decodeFromString<ApiErrorResponseDataModel>(bodyText)
        }.getOrNull()
        // Without a parsable error message, the raw body text (if not blank) is used instead.
        val fallbackMessage = bodyText.takeIf { it.isNotBlank() }
        NetworkResponse.Failure(
          statusCode = response.status.value,
          errorCode = errorResponse?.message ?: fallbackMessage,
          devError = errorResponse?.devError
        ).also { failure ->
          Logger.e { "HTTP request failed: status=${failure.statusCode}, error=${failure.errorCode}" }
        }
      }
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      // Reached when reading the body or decoding a successful body fails, for example malformed
      // JSON with a 200 status, giving a Failure with no status and no code.
      Logger.e("Error handling response.", e)
      NetworkResponse.Failure(
        statusCode = null,
        errorCode = null
      )
    }
  }

  suspend fun downloadImage(url: String): ByteArray? {
    return try {
      val statement = downloadClient.prepareGet(url) {
        timeout {
          // Both timeouts are set on this request only, so uploads through the other client are
          // unaffected.
          requestTimeoutMillis = IMAGE_DOWNLOAD_TIMEOUT_MILLIS
          socketTimeoutMillis = IMAGE_DOWNLOAD_TIMEOUT_MILLIS
        }
      }
      val response = statement.execute()
      if (response.status.isSuccess()) {
        val contentLength = response.contentLength()
        // Only a declared Content-Length above this limit is rejected before reading; when the
        // header is absent, the whole body is read.
        if (contentLength != null && contentLength > 10_485_760L) {
          logger.e("Image too large: $contentLength bytes")
          return null
        }
        response.bodyAsBytes()
      } else {
        // Non-2xx statuses and any exception other than cancellation both yield null, so callers
        // cannot tell these cases apart.
        logger.e("Failed to download image from $url: ${response.status}")
        null
      }
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      logger.e("Error downloading image from $url", e)
      null
    }
  }
}
