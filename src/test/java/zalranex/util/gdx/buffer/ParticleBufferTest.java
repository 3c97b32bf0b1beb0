/*
 * Checks that a ParticleBuffer for three particles binds to shader-storage slot 5, reads back
 * GPU-cleared data through a mapped float view, and is deleted by cleanup. A hidden 1x1 GLFW
 * window supplies the OpenGL context these calls need.
 */
package zalranex.util.gdx.buffer;

import static org.junit.Assert.*;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL43;

public class ParticleBufferTest {
    @Test
    public void roundTrip() {
        assertTrue(GLFW.glfwInit());
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(1, 1, "", 0, 0));
        // Must follow glfwMakeContextCurrent, since LWJGL loads GL entry points for the current
        // context.
        GL.createCapabilities();

        ParticleBuffer particles = new ParticleBuffer(3);
        particles.bind(5);
        assertEquals(particles.getId(), GL43.glGetIntegeri(GL43.GL_SHADER_STORAGE_BUFFER_BINDING, 5));
        // bind() leaves the buffer on the generic target too
        GL43.glClearBufferData(GL43.GL_SHADER_STORAGE_BUFFER, GL43.GL_R32F, GL43.GL_RED, GL43.GL_FLOAT,
                new float[] {2.5f});
        FloatBuffer data = particles.getData();
        // Three particles of eight floats each give 24 floats, so index 23 below is the last one.
        assertEquals(3 * 8, data.remaining());
        assertEquals(2.5f, data.get(23), 0);
        particles.unmap();
        // A buffer still mapped can't be mapped again
        assertEquals(2.5f, particles.getData().get(0), 0);
        particles.unmap();
        particles.cleanup();
        assertFalse(GL43.glIsBuffer(particles.getId()));
        GLFW.glfwTerminate();
    }
}
