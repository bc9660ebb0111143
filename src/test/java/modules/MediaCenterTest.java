/*
 * Builds a circuit around a media center in a cleared Design tab, using toggle buttons and a
 * hexadecimal input as its bus. The first test writes pixels and control commands through that
 * bus, then checks the screen image, the sound status and the pixel-memory window. The second test
 * sets the configuration in the dialog, saves the circuit, clears, loads it and compares what is
 * read back. configure creates image.png and sound.wav in home(), and both tests later expect
 * those paths.
 */
package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Globals.ApplicationMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import media.MediaPanel;
import media.RangeSlider;
import media.SoundVideoPanel;
import media.SoundVideoPanel.SoundVideoStatus;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin.FixedStatus;

import quasaNex.ConfGuiMediaCenter;

/** The media center draws what the circuit writes to its memory, shows images, plays sounds, and keeps its configuration. */
class MediaCenterTest {

    @AfterEach
    void leave() {
        design();
    }

    /** Configures a media center in its dialog with a tiny image (4 x 4 pixels) and a sound (a second of silence). */
    private static ConfGuiMediaCenter configure(ModuleMediaCenter center, int nPixelScreens) throws Exception {
        // An all-black 4 × 4 PNG.
        File image = new File(home(), "image.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        File sound = new File(home(), "sound.wav");
        // 8000 samples a second, 8 bits, mono, signed, little-endian: 8000 zero bytes make 8000
        // frames, one second.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), format, 8000), AudioFileFormat.Type.WAVE, sound);
        // Opening the module's GUI in Design mode gives its configuration dialog, which dialog
        // returns.
        ConfGuiMediaCenter conf = (ConfGuiMediaCenter) dialog(() -> center.showGui(ApplicationMode.DESIGN, false, 2));
        onEdt(() -> {
            conf.addImageFilePath(image);
            conf.addSoundVideoFile(sound);
            // The combo box is found by its tooltip, and the number of screens is selected as a
            // boxed Integer.
            find(conf, JComboBox.class, c -> "Number of pixel screens supported".equals(c.getToolTipText())).setSelectedItem(nPixelScreens);
        });
        return conf;
    }

    /** Writes a word to the media center's pixel memory or, if control, to its control memory, through the circuit. */
    private static void write(ModuleToggleButtons cs, ModuleToggleButtons address, ModuleToggleButtons wr, JTextField data, int a, int value) {
        // Address and data are set first, then CS goes to 0, WR pulses 0 then 1, and CS returns to
        // 1: both strobes are active at 0.
        toggle(address, a);
        onEdt(() -> data.setText(Integer.toHexString(value)));
        toggle(cs, 0);
        toggle(wr, 0);
        toggle(wr, 1);
        toggle(cs, 1);
    }

    @Test
    void drawsWrittenPixelsShowsImagesPlaysSoundsAndItsPixelMemoryWindowEditsTheMemory() throws Exception {
        clear();
        ModuleMediaCenter center = (ModuleMediaCenter) drop("ModuleMediaCenter", 400, 20);
        ModuleHexaInput data = (ModuleHexaInput) drop("ModuleHexaInput", 20, 20);
        ModuleToggleButtons address = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 150);
        ModuleToggleButtons wr = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 250);
        ModuleToggleButtons csData = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 350);
        ModuleToggleButtons csControl = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 450);
        onEdt(() -> {
            // 14 address bits and 4 hex digits, one 16-bit word of data.
            address.changeElementNBits(14);
            data.changeNHexaDigits(4);
        });
        wire(pin(data, "OUT"), pin(center, "DATA"));
        wire(pin(address, "OUT"), pin(center, "ADDRESS"));
        wire(pin(wr, "OUT"), pin(center, "WR"));
        wire(pin(csData, "OUT"), pin(center, "CS_DATA"));
        wire(pin(csControl, "OUT"), pin(center, "CS_CTRL"));
        fix(center, "RD", FixedStatus.FIXED_1);
        fix(center, "SWA", FixedStatus.FIXED_1);  // whole words of 16 bits: a pixel each
        ConfGuiMediaCenter conf = configure(center, 2);
        click(conf, "Apply & close");

        simulate();
        onEdt(() -> center.showGui(ApplicationMode.SIMULATION, false, 1));
        // All strobes start at 1, inactive, before the first write.
        for (ModuleToggleButtons toggles : new ModuleToggleButtons[] {wr, csData, csControl}) {
            toggle(toggles, 1);
        }
        onEdt(() -> data.showGui(ApplicationMode.SIMULATION, false, 1));
        // The data input's text field, whose hex text sets the value on DATA.
        JTextField value = onEdt(() -> find(data.getSimGui().getContentPane(), JTextField.class, f -> true));
        // pixel 3 (line 0, column 3) of the first pixel screen, at byte address 6, becomes opaque blue (ARGB, 4 bits each)
        write(csData, address, wr, value, 6, 0xF00F);
        BufferedImage screen = center.getMediaPanel().getPixelScreenImagePanel(0).getImage();
        assertTrue(waitFor(() -> center.getAddressableData().getPixelIndexColor(0, 3) == 0xF00F, 3000));
        // Each 4-bit channel shows in the image as that value times 16, so F becomes F0 in alpha
        // and in blue.
        assertTrue(waitFor(() -> screen.getRGB(3, 0) == 0xF00000F0, 3000), "the screen shows the pixel");

        // control commands: select background image 0 (command 33), play sound 0 (command 45)
        write(csControl, address, wr, value, 2 * 33, 0);
        assertEquals(new File(home(), "image.png").getPath(), center.getBackgroundImagePath());
        assertTrue(waitFor(() -> center.getMediaPanel().getBackgroundImagePanel().getImage() != null, 3000));
        SoundVideoPanel sound = center.getMediaPanel().getSoundVideoPanel(0);
        // The sound must be READY before the play command is written.
        assertTrue(waitFor(() -> sound.getStatus() == SoundVideoStatus.READY, 5000), () -> closeDialogs());
        write(csControl, address, wr, value, 2 * 45, 0);
        // the tests' sound device (ALSA's null device) takes the whole sound at once: it ends as it starts
        assertTrue(waitFor(() -> sound.getStatus() == SoundVideoStatus.STOPPED, 5000), () -> sound.getStatus() + closeDialogs());

        // the pixel-memory window (a double click in the screen window) shows the selected screen's memory, and edits it
        onEdt(() -> center.showGui(ApplicationMode.SIMULATION, true, 2));
        JTable table = onEdt(() -> find(center.getSimGuiPixelMemory().getContentPane(), JTable.class, t -> true));
        // Column 0 holds the address, so byte b is column b + 1. Word 0xF00F is stored high byte
        // first: byte 6 holds F0 and byte 7 holds 0F.
        assertTrue(waitFor(() -> "F0".equals(table.getValueAt(0, 7)) && "0F".equals(table.getValueAt(0, 8)), 3000));
        // Byte 6 becomes 0F, so the word is 0x0F0F: alpha 0, red F, blue F, which shows as
        // 0x00F000F0.
        onEdt(() -> table.setValueAt("0F", 0, 7));
        assertTrue(waitFor(() -> screen.getRGB(3, 0) == 0x00F000F0, 3000), "an edited pixel changes on the screen");
        JComboBox<?> screens = onEdt(() -> find(center.getSimGuiPixelMemory().getContentPane(), JComboBox.class, c -> true));
        onEdt(() -> screens.setSelectedIndex(1));
        assertEquals("00", onEdt(() -> table.getValueAt(0, 7)), "the second screen's memory is shown");
        // Byte 0 of the second screen set to F0 makes its pixel 0 the word 0xF000, while the first
        // screen keeps 0x0F0F.
        onEdt(() -> table.setValueAt("F0", 0, 1));
        assertEquals(0xF000, center.getAddressableData().getPixelIndexColor(1, 0));
        assertEquals(0x0F0F, center.getAddressableData().getPixelIndexColor(0, 3));
        assertEquals("", closeDialogs());
    }

    @Test
    void theConfigurationIsSavedInTheCircuitFileAndReadBack() throws Exception {
        clear();
        ModuleMediaCenter center = (ModuleMediaCenter) drop("ModuleMediaCenter", 100, 20);
        // Three pixel screens, which the saved file must show below.
        ConfGuiMediaCenter conf = configure(center, 3);
        // a fade whose step does not divide 100 ends, after the arrow key has chosen the previous image
        File second = new File(home(), "second.png");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", second);
        // An array, so the action running on the event thread can set it.
        boolean[] ran = {false};
        MediaPanel viewer = onEdt(() -> {
            conf.addImageFilePath(second);
            find(conf, JComboBox.class, c -> "Fade pattern of images and videos".equals(c.getToolTipText())).setSelectedItem(MediaPanel.FadePatterns.FAST_FADE);
            // The list with both images takes its "scroll_up" action, choosing the previous image,
            // which starts a fade in the dialog's MediaPanel.
            find(conf, JList.class, l -> l.getModel().getSize() == 2).getActionMap().get("scroll_up").actionPerformed(null);
            MediaPanel fading = find(conf, MediaPanel.class, MediaPanel::isFading);
            fading.executeActionWithBrightnessFadeOutFadeIn(() -> ran[0] = true);
            return fading;
        });
        assertTrue(ran[0], "an action asked for during the fade runs");
        assertTrue(waitFor(() -> !viewer.isFading(), 5000), "the fade ends");
        RangeSlider range = onEdt(() -> find(conf, RangeSlider.class, r -> true));
        onEdt(() -> {
            // The upper thumb is set first; setting the lower one to 20 must leave it at 70.
            range.setUpperValue(70);
            range.setValue(20);
        });
        assertEquals(70, range.getUpperValue(), "the lower thumb leaves the upper one");
        click(conf, "Apply & close");
        File file = new File(home(), "media.cir");
        saveAs(file);
        // Matches the exact spacing the simulator uses around the colon when it saves.
        assertTrue(Files.readString(file.toPath()).contains("\"numberOfPixelScreens\" : 3"));

        clear();
        load(file);
        // Looked up by the name the saved module had.
        ModuleMediaCenter loaded = module(center.getName(), ModuleMediaCenter.class);
        assertEquals(3, loaded.getAddressableData().getNumberOfPixelScreens());
        assertEquals(new File(home(), "image.png").getPath(), loaded.getImagePath(0));
        assertEquals(new File(home(), "sound.wav").getPath(), loaded.getSoundVideoSettings(0).getFilePathName());
        // The slider's 20 and 70 are read back as the start and stop times 0.2 and 0.7.
        assertEquals(0.2f, loaded.getSoundVideoSettings(0).getStartTime(), 1e-6);
        assertEquals(0.7f, loaded.getSoundVideoSettings(0).getStopTime(), 1e-6);
    }
}
