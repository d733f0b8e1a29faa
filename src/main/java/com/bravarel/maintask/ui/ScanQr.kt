/*
 * Builds a QrScanner whose two actions each end in viewModel.scanQrImage, and shows a bottom sheet
 * that offers those actions. On the camera path, takePhoto checks the CAMERA permission and asks
 * for it if needed. launchCamera then creates a timestamped jpg under cacheDir/shared, stores its
 * path in captureFile and starts TakePicture. The result callback reads and clears captureFile. On
 * the gallery path, only the picked Uri is passed on.
 */
package com.bravarel.maintask.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.bravarel.maintask.R
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.viewmodel.TaskViewModel
import java.io.File

/**
 * The "scan a QR code" entry point. [ScanQrSheet] offers a camera shot or an image from
 * the gallery, and the chosen image is handed to [TaskViewModel.scanQrImage].
 *
 * The camera writes a real photo into the cache directory, which is removed again when
 * the shot is cancelled or comes back empty.
 */
class QrScanner(
    val hasCamera: Boolean,
    val takePhoto: () -> Unit,
    val pickImage: () -> Unit
)

@Composable
fun rememberQrScanner(viewModel: TaskViewModel): QrScanner {
    val context = LocalContext.current
    // The cache file the in-flight photo lands in — saved so process death mid-camera
    // still routes to the right place.
    var captureFile by rememberSaveable { mutableStateOf<String?>(null) }

    val takePictureLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        val file = captureFile?.let { File(it) }
        // Cleared before the result is checked, so a later result cannot pick up this stale path.
        // The local file still holds the value.
        captureFile = null
        // A reported success alone is not enough: a zero-length file counts as empty and falls
        // through to the delete branch.
        if (success && file != null && file.length() > 0L) {
            // Camera shots pass both the Uri and the File, while gallery picks pass only the Uri.
            viewModel.scanQrImage(Uri.fromFile(file), file)
        } else {
            // Cancelled or empty shot: delete the unused file
            file?.delete()
        }
    }

    /**
     * captureFile must be set before the launch, because the result callback finds the file only
     * through it.
     */
    val launchCamera: () -> Unit = {
        val dir = File(context.cacheDir, "shared").also { it.mkdirs() }
        val file = File(dir, "scan-${System.currentTimeMillis()}.jpg")
        captureFile = file.path
        if (!takePictureLauncher.launchOrToast(context, AttachmentStorage.uriFor(context, file))) {
            // When launchOrToast returns false, the path is cleared and the just-named file is
            // deleted here.
            captureFile = null
            file.delete()
        }
    }

    /**
     * A denied permission ends the flow silently, and the camera starts only when permission is
     * granted.
     */
    val askCameraPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted -> if (granted) launchCamera() }

    /**
     * uri is null when the user leaves the picker without choosing, and that case is ignored.
     */
    val pickVisualMedia = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let { viewModel.scanQrImage(it) }
    }

    // Devices without a camera never see the camera option; the gallery pick always works.
    val hasCamera = remember {
        // Inside remember, this is looked up once and reused across recompositions.
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * The permission is checked each time takePhoto runs, not once at composition, so a grant made
     * after the scanner was built is picked up.
     */
    return QrScanner(
        hasCamera = hasCamera,
        takePhoto = {
            val cameraGranted = ContextCompat.checkSelfPermission(
                context, Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            if (cameraGranted) launchCamera()
            else askCameraPermission.launch(Manifest.permission.CAMERA)
        },
        pickImage = {
            pickVisualMedia.launchOrToast(context, PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.ImageOnly
            ))
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScanQrSheet(scanner: QrScanner, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            text = stringResource(R.string.menu_scan_qr),
            modifier = Modifier.padding(horizontal = 24.dp),
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = stringResource(R.string.scan_sheet_hint),
            modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 4.dp, bottom = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The camera row is left out entirely on devices without a camera.
        if (scanner.hasCamera) {
            ShareSheetRow(Icons.Filled.PhotoCamera, R.string.scan_take_photo, null) {
                // Dismissal is requested before the action starts, both here and in the gallery
                // row below.
                onDismiss()
                scanner.takePhoto()
            }
        }
        ShareSheetRow(Icons.Filled.PhotoLibrary, R.string.scan_pick_image, null) {
            onDismiss()
            scanner.pickImage()
        }
        Spacer(Modifier.height(24.dp))
    }
}
