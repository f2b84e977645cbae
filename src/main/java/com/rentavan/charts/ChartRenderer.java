package com.rentavan.charts;

import android.opengl.GLSurfaceView;

/*package*/ interface ChartRenderer extends GLSurfaceView.Renderer, GLTextureView.Renderer {
    // marker interface
}
