// Part of the phone's stand-in: with no Android native libraries in the host JVM, Fresco's image
// pipeline is told its native code is off, so it keeps decoded bytes in Java memory instead of
// NativeMemoryChunk.
package stubs.phone;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImagePipelineExperiments.class)
public class ShadowImagePipelineExperiments {

    @Implementation
    public boolean isNativeCodeDisabled() {
        // Fixed true, where Fresco returns its configured setting.
        return true;
    }
}
