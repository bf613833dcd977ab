/*
 * Maps UI string keys to StringResource objects, each pointing at a byte range inside one shared
 * strings.commonMain.cvr file under the MD prefix, so that the Compose resources library can read
 * the text for that key at run time. Every entry follows one pattern: a hash annotation, a lazily
 * built StringResource with a "string:"-prefixed id and the bare key, and one ResourceItem with an
 * empty qualifier set, an offset and a length. _collectCommonMainString0Resources, at the end,
 * puts every entry into a caller-supplied map by key, which also forces each lazy value to be
 * built. The only shared state is the cached lazy values and the path prefix.
 */
@file:OptIn(InternalResourceApi::class)

package dalvifen.core.presentation.ui.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Directory prefix shared by every ResourceItem path. With the suffix used below it yields
 * composeResources/dalvifen.core.presentation.ui.generated.resources/values/strings.commonMain.cvr.
 * The constant must keep its trailing slash because the suffix is appended without one.
 */
private const val MD: String = "composeResources/dalvifen.core.presentation.ui.generated.resources/"

/**
 * The annotation value is an opaque integer that nothing in these declarations reads. desc_back
 * and label_back carry the identical value even though their byte ranges differ.
 */
@ResourceContentHash(-507690378)
internal val Res.string.desc_back: StringResource by lazy {
      // `by lazy` builds this StringResource on first access and returns the cached instance
      // afterwards. Kotlin's default synchronized mode means concurrent first reads still yield
      // one object. The empty qualifier set makes the item the default variant for any locale or
      // theme. The numbers 10 and 25 are the starting byte offset and the byte length, so the text
      // occupies bytes 10 through 34 of the .cvr file.
      StringResource("string:desc_back", "desc_back", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 25),
      ))
    }

@ResourceContentHash(111733814)
internal val Res.string.desc_close: StringResource by lazy {
      // Ranges run back to back with one spare byte between them. desc_back ends at 10 + 25 = 35,
      // and desc_close starts at 36 and spans 26 bytes. Changing text in the .cvr file without
      // shifting every later offset and length would make these entries read the wrong bytes.
      StringResource("string:desc_close", "desc_close", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 36, 26),
      ))
    }

@ResourceContentHash(1850277958)
internal val Res.string.desc_email_field: StringResource by lazy {
      // Length counts bytes, not characters. This entry ends at 63 + 40 = 103, and desc_loading
      // begins at 104. An edit that changes the encoded byte length of this text must be matched
      // here and in every offset after it.
      StringResource("string:desc_email_field", "desc_email_field", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 63, 40),
      ))
    }

@ResourceContentHash(1640637749)
internal val Res.string.desc_loading: StringResource by lazy {
      StringResource("string:desc_loading", "desc_loading", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 104, 32),
      ))
    }

@ResourceContentHash(2146192360)
internal val Res.string.desc_more_options: StringResource by lazy {
      // desc_more_options ends at 137 + 41 = 178, and desc_phone_field starts at 179. The same
      // one-byte step links each neighbouring pair in the desc_ run.
      StringResource("string:desc_more_options", "desc_more_options", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 137, 41),
      ))
    }

@ResourceContentHash(-1216200062)
internal val Res.string.desc_phone_field: StringResource by lazy {
      StringResource("string:desc_phone_field", "desc_phone_field", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 179, 48),
      ))
    }

@ResourceContentHash(1801743962)
internal val Res.string.desc_search: StringResource by lazy {
      StringResource("string:desc_search", "desc_search", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 228, 27),
      ))
    }

@ResourceContentHash(1432435778)
internal val Res.string.desc_selected: StringResource by lazy {
      StringResource("string:desc_selected", "desc_selected", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 256, 33),
      ))
    }

@ResourceContentHash(627844000)
internal val Res.string.email_add_email_desc: StringResource by lazy {
      // The email_ keys form one contiguous run in the file. It starts at offset 290 with this
      // entry and ends at 547 + 75 = 622 with email_invalid_error, and
      // error_camera_access_disabled follows at 623.
      StringResource("string:email_add_email_desc", "email_add_email_desc", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 290, 40),
      ))
    }

@ResourceContentHash(1756004439)
internal val Res.string.email_add_email_label: StringResource by lazy {
      StringResource("string:email_add_email_label", "email_add_email_label", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 331, 57),
      ))
    }

@ResourceContentHash(1995165971)
internal val Res.string.email_add_email_placeholder: StringResource by lazy {
      StringResource("string:email_add_email_placeholder", "email_add_email_placeholder", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 389, 67),
      ))
    }

@ResourceContentHash(-98664650)
internal val Res.string.email_duplicate_error: StringResource by lazy {
      // Constructing the StringResource reads no file data. The 89 bytes at offset 457 are read
      // only when the library resolves this resource for display.
      StringResource("string:email_duplicate_error", "email_duplicate_error", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 457, 89),
      ))
    }

@ResourceContentHash(-366384709)
internal val Res.string.email_invalid_error: StringResource by lazy {
      StringResource("string:email_invalid_error", "email_invalid_error", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 547, 75),
      ))
    }

@ResourceContentHash(325501954)
internal val Res.string.error_camera_access_disabled: StringResource by lazy {
      // Equal lengths do not mean shared bytes. This entry and error_camera_access_required both
      // span 112 bytes, at 623 to 734 and at 736 to 847.
      StringResource("string:error_camera_access_disabled", "error_camera_access_disabled", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 623, 112),
      ))
    }

@ResourceContentHash(-274238887)
internal val Res.string.error_camera_access_required: StringResource by lazy {
      StringResource("string:error_camera_access_required", "error_camera_access_required", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 736, 112),
      ))
    }

@ResourceContentHash(-204353689)
internal val Res.string.error_camera_not_available: StringResource by lazy {
      StringResource("string:error_camera_not_available", "error_camera_not_available", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 849, 86),
      ))
    }

@ResourceContentHash(649307355)
internal val Res.string.error_camera_not_supported_desktop: StringResource by lazy {
      // Like every entry, the item has an empty qualifier set, so the same bytes are served
      // wherever this common string set is loaded. The key name alone does not restrict where the
      // string is shown.
      StringResource("string:error_camera_not_supported_desktop", "error_camera_not_supported_desktop", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 936, 98),
      ))
    }

@ResourceContentHash(974921700)
internal val Res.string.error_camera_permission_denied: StringResource by lazy {
      StringResource("string:error_camera_permission_denied", "error_camera_permission_denied", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1035, 74),
      ))
    }

@ResourceContentHash(1918103679)
internal val Res.string.error_failed_to_capture_image: StringResource by lazy {
      StringResource("string:error_failed_to_capture_image", "error_failed_to_capture_image", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1110, 69),
      ))
    }

@ResourceContentHash(-1207528415)
internal val Res.string.error_failed_to_launch_camera_with_details: StringResource by lazy {
      // The id is the key with a "string:" prefix, as in every entry; wrapping the call over two
      // lines changes neither string. The range is 1180 + 90 = 1270, and the gallery entry starts
      // at 1271.
      StringResource("string:error_failed_to_launch_camera_with_details",
      "error_failed_to_launch_camera_with_details", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1180, 90),
      ))
    }

@ResourceContentHash(10144475)
internal val Res.string.error_failed_to_launch_gallery_with_details: StringResource by lazy {
      StringResource("string:error_failed_to_launch_gallery_with_details",
      "error_failed_to_launch_gallery_with_details", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1271, 91),
      ))
    }

@ResourceContentHash(2094436008)
internal val Res.string.error_failed_to_launch_photo_picker_with_details: StringResource by lazy {
      // At 104 bytes this is one of the longer ranges, running from 1363 to 1466.
      // error_failed_to_load_image begins at 1468 after the usual spare byte.
      StringResource("string:error_failed_to_launch_photo_picker_with_details",
      "error_failed_to_launch_photo_picker_with_details", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1363, 104),
      ))
    }

@ResourceContentHash(1539301582)
internal val Res.string.error_failed_to_load_image: StringResource by lazy {
      // 1468 + 82 = 1550, so the next range, error_failed_to_obtain_image, opens at 1551 and runs
      // 84 bytes to 1634.
      StringResource("string:error_failed_to_load_image", "error_failed_to_load_image", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1468, 82),
      ))
    }

@ResourceContentHash(910341069)
internal val Res.string.error_failed_to_obtain_image: StringResource by lazy {
      StringResource("string:error_failed_to_obtain_image", "error_failed_to_obtain_image", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1551, 84),
      ))
    }

@ResourceContentHash(-987055439)
internal val Res.string.error_failed_to_open_file_chooser_with_details: StringResource by lazy {
      // Starts at 1636, right after error_failed_to_obtain_image ends at 1551 + 84 = 1635. The id
      // and key are again written over two lines only for width.
      StringResource("string:error_failed_to_open_file_chooser_with_details",
      "error_failed_to_open_file_chooser_with_details", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1636, 98),
      ))
    }

@ResourceContentHash(-1286862068)
internal val Res.string.error_failed_to_process_image: StringResource by lazy {
      StringResource("string:error_failed_to_process_image", "error_failed_to_process_image", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1735, 89),
      ))
    }

@ResourceContentHash(-1775121925)
internal val Res.string.error_failed_to_save_image: StringResource by lazy {
      StringResource("string:error_failed_to_save_image", "error_failed_to_save_image", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1825, 62),
      ))
    }

@ResourceContentHash(-481827670)
internal val Res.string.error_gallery_permission_denied: StringResource by lazy {
      StringResource("string:error_gallery_permission_denied",
      "error_gallery_permission_denied", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1888, 75),
      ))
    }

@ResourceContentHash(364452867)
internal val Res.string.error_generic: StringResource by lazy {
      // error_gallery_permission_denied ends at 1888 + 75 = 1963, so this 49-byte range occupies
      // 1964 through 2012.
      StringResource("string:error_generic", "error_generic", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1964, 49),
      ))
    }

@ResourceContentHash(-188575248)
internal val Res.string.error_image_too_large: StringResource by lazy {
      StringResource("string:error_image_too_large", "error_image_too_large", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2014, 113),
      ))
    }

@ResourceContentHash(-1086205085)
internal val Res.string.error_photo_library_access_disabled: StringResource by lazy {
      // At 131 bytes this is the longest range in the file. It begins at 2128, just after
      // error_image_too_large ends at 2014 + 113 = 2127.
      StringResource("string:error_photo_library_access_disabled",
      "error_photo_library_access_disabled", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2128, 131),
      ))
    }

@ResourceContentHash(-1888315343)
internal val Res.string.error_selected_file_does_not_exist: StringResource by lazy {
      StringResource("string:error_selected_file_does_not_exist",
      "error_selected_file_does_not_exist", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2260, 82),
      ))
    }

@ResourceContentHash(-1172836864)
internal val Res.string.error_selected_item_not_image: StringResource by lazy {
      StringResource("string:error_selected_item_not_image", "error_selected_item_not_image", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2343, 85),
      ))
    }

@ResourceContentHash(-1597411848)
internal val Res.string.error_unable_to_access_camera: StringResource by lazy {
      StringResource("string:error_unable_to_access_camera",
      "error_unable_to_access_camera", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2429, 77),
      ))
    }

@ResourceContentHash(-810462668)
internal val Res.string.error_unable_to_access_photo_library: StringResource by lazy {
      StringResource("string:error_unable_to_access_photo_library",
      "error_unable_to_access_photo_library", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2507, 92),
      ))
    }

@ResourceContentHash(-1508685810)
internal val Res.string.error_unable_to_find_view_controller: StringResource by lazy {
      // 120 bytes from 2600, after error_unable_to_access_photo_library ends at 2507 + 92 = 2599.
      // error_unable_to_read_image then starts at 2721.
      StringResource("string:error_unable_to_find_view_controller",
      "error_unable_to_find_view_controller", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2600, 120),
      ))
    }

@ResourceContentHash(983745200)
internal val Res.string.error_unable_to_read_image: StringResource by lazy {
      StringResource("string:error_unable_to_read_image", "error_unable_to_read_image", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2721, 82),
      ))
    }

@ResourceContentHash(-1021998042)
internal val Res.string.label_accounts: StringResource by lazy {
      // The label_ run begins here at 2804, one byte past error_unable_to_read_image's end at 2721
      // + 82 = 2803.
      StringResource("string:label_accounts", "label_accounts", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2804, 34),
      ))
    }

@ResourceContentHash(-2067849744)
internal val Res.string.label_apps: StringResource by lazy {
      StringResource("string:label_apps", "label_apps", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2839, 26),
      ))
    }

@ResourceContentHash(-1716605845)
internal val Res.string.label_auto_backup: StringResource by lazy {
      // label_auto_backup ends at 2866 + 41 = 2907. The next bytes belong to label_backup at 2908,
      // not to label_back, which is declared in between.
      StringResource("string:label_auto_backup", "label_auto_backup", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2866, 41),
      ))
    }

/**
 * Carries the same annotation value as desc_back, yet its bytes differ: 26 bytes at 2937 against
 * 25 bytes at 10. The offsets, not this value, tell the two entries apart in the file.
 */
@ResourceContentHash(-507690378)
internal val Res.string.label_back: StringResource by lazy {
      // Declaration order is not byte order here. label_back starts at 2937, after label_backup's
      // 2908 + 28 = 2936, although label_back is declared first. Offsets are absolute from the
      // start of the file, so reordering declarations is harmless as long as each offset and
      // length stay with their own key.
      StringResource("string:label_back", "label_back", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2937, 26),
      ))
    }

@ResourceContentHash(-507754893)
internal val Res.string.label_backup: StringResource by lazy {
      // Fills the gap right after label_auto_backup. In the file the order runs label_auto_backup,
      // label_backup, label_back, then label_cancel at 2963 + 1 = 2964.
      StringResource("string:label_backup", "label_backup", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2908, 28),
      ))
    }

@ResourceContentHash(-1320945082)
internal val Res.string.label_cancel: StringResource by lazy {
      StringResource("string:label_cancel", "label_cancel", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2964, 28),
      ))
    }

@ResourceContentHash(1976855628)
internal val Res.string.label_confirm: StringResource by lazy {
      StringResource("string:label_confirm", "label_confirm", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2993, 33),
      ))
    }

@ResourceContentHash(1757979160)
internal val Res.string.label_contacts: StringResource by lazy {
      StringResource("string:label_contacts", "label_contacts", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3027, 34),
      ))
    }

@ResourceContentHash(-1438907004)
internal val Res.string.label_continue: StringResource by lazy {
      StringResource("string:label_continue", "label_continue", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3062, 34),
      ))
    }

@ResourceContentHash(-1713180008)
internal val Res.string.label_email: StringResource by lazy {
      StringResource("string:label_email", "label_email", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3097, 27),
      ))
    }

@ResourceContentHash(-94253926)
internal val Res.string.label_error: StringResource by lazy {
      StringResource("string:label_error", "label_error", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3125, 27),
      ))
    }

@ResourceContentHash(949382252)
internal val Res.string.label_first_name: StringResource by lazy {
      // label_first_name ends at 3153 + 40 = 3193. The three gender variants follow from 3194,
      // ahead of label_gender itself.
      StringResource("string:label_first_name", "label_first_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3153, 40),
      ))
    }

@ResourceContentHash(879981647)
internal val Res.string.label_gender: StringResource by lazy {
      // Another out-of-order entry. label_gender sits at 3323, after the variants that end with
      // label_gender_not_specified at 3264 + 58 = 3322, although label_gender is declared before
      // them.
      StringResource("string:label_gender", "label_gender", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3323, 28),
      ))
    }

@ResourceContentHash(1702154379)
internal val Res.string.label_gender_female: StringResource by lazy {
      StringResource("string:label_gender_female", "label_gender_female", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3194, 35),
      ))
    }

@ResourceContentHash(-1911371833)
internal val Res.string.label_gender_male: StringResource by lazy {
      StringResource("string:label_gender_male", "label_gender_male", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3230, 33),
      ))
    }

@ResourceContentHash(-693121513)
internal val Res.string.label_gender_not_specified: StringResource by lazy {
      StringResource("string:label_gender_not_specified", "label_gender_not_specified", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3264, 58),
      ))
    }

@ResourceContentHash(406147690)
internal val Res.string.label_hide: StringResource by lazy {
      StringResource("string:label_hide", "label_hide", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3352, 26),
      ))
    }

@ResourceContentHash(667127948)
internal val Res.string.label_last_name: StringResource by lazy {
      // Byte order rejoins declaration order here: label_hide ends at 3352 + 26 = 3378, and
      // label_last_name starts at 3379.
      StringResource("string:label_last_name", "label_last_name", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3379, 35),
      ))
    }

@ResourceContentHash(2552198)
internal val Res.string.label_ok: StringResource by lazy {
      // At 20 bytes, running 3415 to 3434, this is the shortest range in the file.
      StringResource("string:label_ok", "label_ok", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3415, 20),
      ))
    }

@ResourceContentHash(628423018)
internal val Res.string.label_overview: StringResource by lazy {
      StringResource("string:label_overview", "label_overview", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3436, 34),
      ))
    }

@ResourceContentHash(154296940)
internal val Res.string.label_phone_number: StringResource by lazy {
      StringResource("string:label_phone_number", "label_phone_number", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3471, 42),
      ))
    }

@ResourceContentHash(1418484278)
internal val Res.string.label_restore: StringResource by lazy {
      StringResource("string:label_restore", "label_restore", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3514, 33),
      ))
    }

@ResourceContentHash(-1721829073)
internal val Res.string.label_retry: StringResource by lazy {
      StringResource("string:label_retry", "label_retry", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3548, 27),
      ))
    }

@ResourceContentHash(-1720273346)
internal val Res.string.label_reveal: StringResource by lazy {
      StringResource("string:label_reveal", "label_reveal", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3576, 28),
      ))
    }

@ResourceContentHash(2128440428)
internal val Res.string.label_settings: StringResource by lazy {
      StringResource("string:label_settings", "label_settings", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3605, 34),
      ))
    }

@ResourceContentHash(-1198386808)
internal val Res.string.label_wallet: StringResource by lazy {
      StringResource("string:label_wallet", "label_wallet", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3640, 28),
      ))
    }

@ResourceContentHash(-678309433)
internal val Res.string.phone_add_phone_desc: StringResource by lazy {
      // The phone_ run opens at 3669, one byte after label_wallet ends at 3640 + 28 = 3668. It
      // closes with phone_invalid_error at 4013 + 71 = 4084.
      StringResource("string:phone_add_phone_desc", "phone_add_phone_desc", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3669, 52),
      ))
    }

@ResourceContentHash(1294999401)
internal val Res.string.phone_add_phone_label: StringResource by lazy {
      StringResource("string:phone_add_phone_label", "phone_add_phone_label", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3722, 57),
      ))
    }

@ResourceContentHash(-313247815)
internal val Res.string.phone_add_phone_placeholder: StringResource by lazy {
      StringResource("string:phone_add_phone_placeholder", "phone_add_phone_placeholder", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3780, 51),
      ))
    }

@ResourceContentHash(-522896452)
internal val Res.string.phone_country_code_button_desc: StringResource by lazy {
      // 82 bytes from 3832, after phone_add_phone_placeholder ends at 3780 + 51 = 3831.
      StringResource("string:phone_country_code_button_desc",
      "phone_country_code_button_desc", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3832, 82),
      ))
    }

@ResourceContentHash(101112006)
internal val Res.string.phone_duplicate_error: StringResource by lazy {
      StringResource("string:phone_duplicate_error", "phone_duplicate_error", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3915, 97),
      ))
    }

@ResourceContentHash(-79269896)
internal val Res.string.phone_invalid_error: StringResource by lazy {
      StringResource("string:phone_invalid_error", "phone_invalid_error", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4013, 71),
      ))
    }

@ResourceContentHash(-1587496117)
internal val Res.string.unsaved_changes_discard: StringResource by lazy {
      // The unsaved_changes_ run starts at 4085, directly after the phone_ run. Its four entries
      // are declared in key order and also sit in that order in the file.
      StringResource("string:unsaved_changes_discard", "unsaved_changes_discard", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4085, 51),
      ))
    }

@ResourceContentHash(-1782909447)
internal val Res.string.unsaved_changes_message: StringResource by lazy {
      StringResource("string:unsaved_changes_message", "unsaved_changes_message", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4137, 103),
      ))
    }

@ResourceContentHash(1293511808)
internal val Res.string.unsaved_changes_save: StringResource by lazy {
      StringResource("string:unsaved_changes_save", "unsaved_changes_save", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4241, 36),
      ))
    }

@ResourceContentHash(-1099641421)
internal val Res.string.unsaved_changes_title: StringResource by lazy {
      // This range ends at 4278 + 49 = 4327, the highest end of any range. The .cvr file needs at
      // least that many bytes for every entry here to be readable.
      StringResource("string:unsaved_changes_title", "unsaved_changes_title", setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4278, 49),
      ))
    }

/**
 * The opt-in annotation on the function means any caller must opt in as well. The file-level
 * OptIn, in the same way, lets the declarations above use the library's internal APIs.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Each put reads a lazily held property, which runs its initializer on first use. After one call
  // every StringResource here exists, and later reads return the same instances. MutableMap.put
  // replaces the value for an equal key, so a repeated call, or a map that already holds one of
  // these keys, ends with these entries and no duplicates. The return value of put is ignored.
  map.put("desc_back", Res.string.desc_back)
  map.put("desc_close", Res.string.desc_close)
  map.put("desc_email_field", Res.string.desc_email_field)
  map.put("desc_loading", Res.string.desc_loading)
  map.put("desc_more_options", Res.string.desc_more_options)
  map.put("desc_phone_field", Res.string.desc_phone_field)
  map.put("desc_search", Res.string.desc_search)
  map.put("desc_selected", Res.string.desc_selected)
  map.put("email_add_email_desc", Res.string.email_add_email_desc)
  map.put("email_add_email_label", Res.string.email_add_email_label)
  map.put("email_add_email_placeholder", Res.string.email_add_email_placeholder)
  map.put("email_duplicate_error", Res.string.email_duplicate_error)
  map.put("email_invalid_error", Res.string.email_invalid_error)
  map.put("error_camera_access_disabled", Res.string.error_camera_access_disabled)
  map.put("error_camera_access_required", Res.string.error_camera_access_required)
  map.put("error_camera_not_available", Res.string.error_camera_not_available)
  map.put("error_camera_not_supported_desktop", Res.string.error_camera_not_supported_desktop)
  map.put("error_camera_permission_denied", Res.string.error_camera_permission_denied)
  map.put("error_failed_to_capture_image", Res.string.error_failed_to_capture_image)
  // Wrapped over two lines only for width. The key string equals the second argument of the
  // matching StringResource, as in every put here.
  map.put("error_failed_to_launch_camera_with_details",
      Res.string.error_failed_to_launch_camera_with_details)
  map.put("error_failed_to_launch_gallery_with_details",
      Res.string.error_failed_to_launch_gallery_with_details)
  map.put("error_failed_to_launch_photo_picker_with_details",
      Res.string.error_failed_to_launch_photo_picker_with_details)
  map.put("error_failed_to_load_image", Res.string.error_failed_to_load_image)
  map.put("error_failed_to_obtain_image", Res.string.error_failed_to_obtain_image)
  map.put("error_failed_to_open_file_chooser_with_details",
      Res.string.error_failed_to_open_file_chooser_with_details)
  map.put("error_failed_to_process_image", Res.string.error_failed_to_process_image)
  map.put("error_failed_to_save_image", Res.string.error_failed_to_save_image)
  map.put("error_gallery_permission_denied", Res.string.error_gallery_permission_denied)
  map.put("error_generic", Res.string.error_generic)
  map.put("error_image_too_large", Res.string.error_image_too_large)
  map.put("error_photo_library_access_disabled", Res.string.error_photo_library_access_disabled)
  map.put("error_selected_file_does_not_exist", Res.string.error_selected_file_does_not_exist)
  map.put("error_selected_item_not_image", Res.string.error_selected_item_not_image)
  map.put("error_unable_to_access_camera", Res.string.error_unable_to_access_camera)
  map.put("error_unable_to_access_photo_library", Res.string.error_unable_to_access_photo_library)
  map.put("error_unable_to_find_view_controller", Res.string.error_unable_to_find_view_controller)
  map.put("error_unable_to_read_image", Res.string.error_unable_to_read_image)
  map.put("label_accounts", Res.string.label_accounts)
  map.put("label_apps", Res.string.label_apps)
  map.put("label_auto_backup", Res.string.label_auto_backup)
  // Insertion order has no effect on keyed lookups. label_back and label_backup go in here in
  // declaration order regardless of their byte order in the file.
  map.put("label_back", Res.string.label_back)
  map.put("label_backup", Res.string.label_backup)
  map.put("label_cancel", Res.string.label_cancel)
  map.put("label_confirm", Res.string.label_confirm)
  map.put("label_contacts", Res.string.label_contacts)
  map.put("label_continue", Res.string.label_continue)
  map.put("label_email", Res.string.label_email)
  map.put("label_error", Res.string.label_error)
  map.put("label_first_name", Res.string.label_first_name)
  map.put("label_gender", Res.string.label_gender)
  map.put("label_gender_female", Res.string.label_gender_female)
  map.put("label_gender_male", Res.string.label_gender_male)
  map.put("label_gender_not_specified", Res.string.label_gender_not_specified)
  map.put("label_hide", Res.string.label_hide)
  map.put("label_last_name", Res.string.label_last_name)
  map.put("label_ok", Res.string.label_ok)
  map.put("label_overview", Res.string.label_overview)
  map.put("label_phone_number", Res.string.label_phone_number)
  map.put("label_restore", Res.string.label_restore)
  map.put("label_retry", Res.string.label_retry)
  map.put("label_reveal", Res.string.label_reveal)
  map.put("label_settings", Res.string.label_settings)
  map.put("label_wallet", Res.string.label_wallet)
  map.put("phone_add_phone_desc", Res.string.phone_add_phone_desc)
  map.put("phone_add_phone_label", Res.string.phone_add_phone_label)
  map.put("phone_add_phone_placeholder", Res.string.phone_add_phone_placeholder)
  map.put("phone_country_code_button_desc", Res.string.phone_country_code_button_desc)
  map.put("phone_duplicate_error", Res.string.phone_duplicate_error)
  map.put("phone_invalid_error", Res.string.phone_invalid_error)
  map.put("unsaved_changes_discard", Res.string.unsaved_changes_discard)
  map.put("unsaved_changes_message", Res.string.unsaved_changes_message)
  map.put("unsaved_changes_save", Res.string.unsaved_changes_save)
  // The puts mirror the declared properties one to one. A new string needs both a property above
  // and a put here, or the map filled by this function will lack it.
  map.put("unsaved_changes_title", Res.string.unsaved_changes_title)
}
