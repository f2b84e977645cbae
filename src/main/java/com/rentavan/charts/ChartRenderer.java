package com.rentavan.charts;

/*package*/ interface ChartRenderer extends GLSurfaceView.Renderer, GLTextureView.Renderer {
    // marker interface
}
