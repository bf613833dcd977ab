/*
 * Draws a user avatar. When an avatar exists, it is a remote image loaded by Coil; otherwise it is
 * a white clipped box holding a person icon. Both branches chain the same modifiers in the same
 * order: the fixed size, then the caller's modifier, then the shape clip.
 */
package com.dalvifen.core.presentation.ui.imagepicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * 아바타 이미지 또는 기본 아이콘을 표시하는 컴포저블.
 */
@Composable
fun AvatarImage(
    hasAvatar: Boolean,
    avatarUrl: String?,
    contentDescription: String,
    modifier: Modifier = Modifier,
    shape: Shape = CircleShape,
    size: Dp = 48.dp,
) {
    // Both checks must pass, so a true hasAvatar with a null URL, or a URL with hasAvatar false,
    // falls back to the icon.
    if (hasAvatar && avatarUrl != null) {
        // Crop scales the image to fill the sized area, keeping its aspect ratio, and the shape
        // clip trims what overflows.
        AsyncImage(
            model = avatarUrl,
            contentDescription = contentDescription,
            modifier =
                Modifier
                    .size(size)
                    .then(modifier)
                    .clip(shape),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop,
        )
    } else {
        // 기본 아이콘
        Box(
            modifier =
                Modifier
                    .size(size)
                    .then(modifier)
                    .clip(shape)
                    .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            // With the default 48.dp size, the icon is 48 × 0.6 = 28.8.dp, centred in the box.
            Icon(
                imageVector = Icons.Outlined.Person,
                contentDescription = contentDescription,
                modifier = Modifier.size(size * DEFAULT_ICON_SIZE_RATIO),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Fraction of the avatar size taken by the fallback icon.
 */
private const val DEFAULT_ICON_SIZE_RATIO = 0.6f
