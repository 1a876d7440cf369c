/*
 * Copies an image file from a path given by Unity into the public DCIM/Camera folder, asks the
 * media scanner to index the copy, and reports the outcome to a Unity GameObject. Initialize must
 * run first to store the object and method names. SaveImage then does the copy and calls
 * CallBackToUnity, which picks the success or failure method and sends it through
 * UnityPlayer.UnitySendMessage.
 */
package com.prisania.dpmycenter.utilities.photosaving

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.unity3d.player.UnityPlayer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class DPMyCenterUtils_PhotoSavingHelperAndroid
{
    private val _debugTag = "DPMyCenterUtils_PhotoSavingHelperAndroid"

    // Appended straight to the DCIM path, so both slashes are needed: DCIM path + "/Camera/" +
    // "a.png" gives .../DCIM/Camera/a.png.
    private val _cameraFolder = "/Camera/"

    // Copy buffer size. A 5,000-byte file is read as 2,048, 2,048 and 904 bytes, then read returns
    // -1 and the loop ends.
    private val _byteArrayLength = 2_048

    // Sent as the message body, so the receiving Unity methods learn the result only from which
    // method is called.
    private val _uselessResponseCode = ""

    private var _unityGameObjName = ""

    private var _successMethodName = ""

    private var _failureMethodName = ""

    // Until this runs, all three names are empty strings, and callbacks carry an empty object name
    // and method name.
    fun Initialize(unityGameObjName: String, successMethodName: String, failureMethodName: String)
    {
        _unityGameObjName = unityGameObjName

        _successMethodName = successMethodName

        _failureMethodName = failureMethodName
    }

    fun SaveImage(sourceFilePath: String, destinationFileName: String)
    {
        Log.d(_debugTag, "Source path is : $sourceFilePath")

        // Both streams are opened inside the try, so a missing or unreadable source reports
        // failure, and the catch closes whichever is open.
        var inputStream: FileInputStream? = null

        var outputStream: FileOutputStream? = null

        val destinationFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + _cameraFolder

        val destinationFileDirFile = File(destinationFileDir)

        if (!destinationFileDirFile.exists())
        {
            Log.d(_debugTag, "Making camera directory")

            // If the folder cannot be created, FileOutputStream throws inside the try below, and
            // failure is reported.
            destinationFileDirFile.mkdirs()
        }
        else
        {
            Log.d(_debugTag, "Directory already exists!")
        }

        val destinationFilePath = destinationFileDir + destinationFileName

        Log.d(_debugTag, "Destination path is : $destinationFilePath")

        val destinationFile = File(destinationFilePath)

        try
        {
            inputStream = FileInputStream(File(sourceFilePath))

            outputStream = FileOutputStream(destinationFile)

            val byteArray = ByteArray(_byteArrayLength)

            var readLength = inputStream.read(byteArray)

            while (readLength > 0)
            {
                outputStream.write(byteArray, 0, readLength)

                readLength = inputStream.read(byteArray)
            }

            inputStream.close()

            outputStream.close()

            // This runs after both streams are closed, so the scanner sees the complete file. An
            // exception here still reaches the catch and reports failure, even though the copy
            // already exists.
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destinationFile))

            UnityPlayer.currentActivity.sendBroadcast(mediaScanIntent)

            CallBackToUnity(true)
        }
        catch (exception: Exception)
        {
            inputStream?.close()

            outputStream?.close()

            CallBackToUnity(false)

            Log.e(_debugTag, exception.stackTrace.toString())

            Log.e(_debugTag, exception.message.toString())

            Log.e(_debugTag, exception.cause.toString())
        }
    }

    private fun CallBackToUnity(isSuccess: Boolean)
    {
        val methodName: String

        methodName = if (isSuccess)
        {
            _successMethodName
        }
        else
        {
            _failureMethodName
        }

        UnityPlayer.UnitySendMessage(_unityGameObjName, methodName, _uselessResponseCode)
    }
}
