/*
 * Allocates and owns one OpenGL shader storage buffer sized for a particle count, binds it to
 * shader binding points, and maps it read-only for CPU reads, which unmap must close.
 */
package zalranex.util.gdx.buffer;

import java.nio.FloatBuffer;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL43;

public class ParticleBuffer {
    private final int ssbo;
    private final int numParticles;

    public ParticleBuffer(int numParticles) {
        this.numParticles = numParticles;
        int stride = 32; // Bytes per particle

        ssbo = GL43.glGenBuffers();
        GL43.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, ssbo);
        // The long cast keeps the size from overflowing int: 100,000,000 particles times 32 bytes
        // is 3,200,000,000 bytes. No data is uploaded, so the contents start undefined.
        GL43.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, (long) numParticles * stride, GL15.GL_DYNAMIC_DRAW);
        GL43.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
    }

    public void bind(int binding) {
        GL43.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, binding, ssbo);
    }

    public FloatBuffer getData() {
        GL43.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, ssbo);
        // The mapping stays alive after the unbind below, and reads through it are valid only
        // until unmap is called.
        FloatBuffer buf = GL43.glMapBuffer(
                GL43.GL_SHADER_STORAGE_BUFFER,
                GL15.GL_READ_ONLY
        ).asFloatBuffer();

        // Remember to unmap later!
        GL43.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        return buf;
    }

    public void unmap() {
        GL43.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, ssbo);
        GL43.glUnmapBuffer(GL43.GL_SHADER_STORAGE_BUFFER);
        GL43.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
    }

    public int getId() {
        return ssbo;
    }

    public void cleanup() {
        GL43.glDeleteBuffers(ssbo);
    }
}
