// Stand-in for the renamed copy of the PictureSelector library (io.github.lucksiege:pictureselector,
// served as v3.11.1): hands on to the served library under its own package.
package com.torbenix.shadow_plugin.androidx_base.img_picker.pictureselector.style;

public class BottomNavBarStyle extends com.luck.picture.lib.style.BottomNavBarStyle {
}
