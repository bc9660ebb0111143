package modules.train;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import modules.ModuleNOT;
import modules.ModulePEPE16;
import modules.ModuleRAM;
import modules.ModuleTrainTrack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin;

/** The train track: a PEPE-16 drives it on its bus (its bytes at 8001H + 2n) and reads its sensors; the rules of its trains. */
class TrainTrackTest {

    /**
     * The track takes every other byte from 8001H. Train 0's speed is 2 x slider + 1, so the
     * slider at 3 gives 7. Each sensor event is shown on LCD1 as the digit '0' + sensor.
     */
    static final String PROGRAM = "LCD0    EQU 8001H\n"
            + "LCD1    EQU 8003H\n"
            + "SLIDERS EQU 8005H\n"
            + "LEDS    EQU 8011H\n"
            + "LIGHT   EQU 8013H\n"
            + "CROSS   EQU 8015H\n"
            + "POINTS  EQU 8017H\n"
            + "TRAIN   EQU 8019H\n"
            + "ARG     EQU 801BH\n"
            + "EVENTS  EQU 801DH\n"
            + "SENSOR  EQU 801FH\n"
            + "        PLACE 0\n"
            + "        MOV R1, LCD0\n"
            + "        MOV R2, 'H'\n"
            + "        MOVB [R1], R2\n"
            + "        MOV R2, 'I'\n"
            + "        MOVB [R1], R2\n"
            + "        MOV R1, LEDS\n"
            + "        MOV R2, 0A5H\n"
            + "        MOVB [R1], R2\n"
            + "        MOV R1, LIGHT\n"
            + "        MOV R2, 2\n"             // traffic light 0 green
            + "        MOVB [R1], R2\n"
            + "        MOV R1, CROSS\n"
            + "        MOV R2, 1\n"             // crossing signal 0 (light 8) red
            + "        MOVB [R1], R2\n"
            + "        MOV R1, POINTS\n"
            + "        MOV R2, 25H\n"           // element 9 toward its first way
            + "        MOVB [R1], R2\n"
            + "        MOV R1, SLIDERS\n"
            + "        MOVB R3, [R1]\n"
            + "        SHR R3, 4\n"             // first slider, 0 to 3
            + "        MOV R2, 3\n"
            + "        AND R3, R2\n"
            + "        SHL R3, 1\n"
            + "        ADD R3, 1\n"             // speed of train 0: 2 x slider + 1
            + "        MOV R1, TRAIN\n"
            + "        MOV R2, 0\n"
            + "        MOVB [R1], R2\n"
            + "        MOV R1, ARG\n"
            + "        MOVB [R1], R3\n"
            + "        MOV R6, LCD1\n"
            + "        MOV R7, EVENTS\n"
            + "        MOV R8, SENSOR\n"
            + "wait:   MOVB R2, [R7]\n"
            + "        CMP R2, 0\n"
            + "        JZ wait\n"
            + "        MOVB R2, [R8]\n"         // train and direction
            + "        MOVB R3, [R8]\n"         // sensor
            + "        MOV R4, '0'\n"
            + "        ADD R3, R4\n"
            + "        MOVB [R6], R3\n"
            + "        JMP wait\n";

    /** Draws a PEPE-16 with a RAM below 8000H and the train track above it. */
    void circuit() {
        // Loading an empty circuit file starts from no modules and no earlier file name.
        load(file("empty.cir", "{ \"modules\" : [ ] }"));
        ModulePEPE16 pepe = (ModulePEPE16) drop("ModulePEPE16", 100, 100);
        ModuleRAM ram = (ModuleRAM) drop("ModuleRAM", 500, 100);
        ModuleNOT not = (ModuleNOT) drop("ModuleNOT", 300, 400);
        ModuleTrainTrack track = (ModuleTrainTrack) drop("ModuleTrainTrack", 500, 400);
        // Only the RAM gets SWA. The track shares address, data, RD and WR.
        for (String pin : new String[] {"ADDRESS", "DATA", "RD", "WR", "SWA"})
            wire(pepe.getPinByName(pin), ram.getPinByName(pin));
        for (String pin : new String[] {"ADDRESS", "DATA", "RD", "WR"})
            wire(pepe.getPinByName(pin), track.getPinByName(pin));
        wire(pepe.getPinByName("ADDRESS"), ram.getPinByName("CS"));
        wire(pepe.getPinByName("ADDRESS"), not.getPinByName("IN"));
        wire(not.getPinByName("OUT"), track.getPinByName("CS"));
        fix(pepe, "RESET", Pin.FixedStatus.FIXED_1);
        onEdt(() -> {
            // the RAM's CS is A15, the track's is A15 negated; the track's address starts at A1 (every other byte)
            ram.getPinByName("CS").updatePinData(15, 0, Pin.FixedStatus.FREE);
            not.getPinByName("IN").updatePinData(15, 0, Pin.FixedStatus.FREE);
            track.getPinByName("ADDRESS").updatePinData(1, 0, Pin.FixedStatus.FREE);
            // The program is set in the same event-thread task as the pin changes, after the
            // address widths are set.
            pepe.setProgramFilePathName(file("train.asm", PROGRAM).getPath());
        });
    }

    /**
     * This is null when no train controller window is open, as in the Design tab.
     */
    static Controller controller() {
        for (Frame frame : Frame.getFrames())
            if (frame instanceof Controller && frame.isVisible())
                return (Controller) frame;
        return null;
    }

    @AfterEach
    void leave() {
        // Dialogs are closed first, so one left by a failed step cannot block the switch to the
        // Design tab.
        closeDialogs();
        design();
    }

    @Test
    void aProgramWritesTheTrackAndReadsTheSensorsOfItsMovingTrain() {
        circuit();
        // Saves the circuit and reloads it, so the run uses the circuit as read back from the
        // file.
        load(save("train.cir"));
        ModuleTrainTrack track = module("Train track", ModuleTrainTrack.class);
        // The first slider is set to 3 before the run, so the program reads it at start.
        onEdt(() -> findAll(track.getSimGui().getMainPanel(), JSlider.class).get(0).setValue(3));
        simulate();

        List<JTextField> lcds = onEdt(() -> findAll(track.getSimGui().getMainPanel(), JTextField.class));
        // the train enters and leaves the sensors 1, 2 (past the points, on the main line) and 0
        assertTrue(waitFor(() -> lcds.get(1).getText().startsWith("112200"), 10000), lcds.get(1).getText() + closeDialogs());
        assertEquals("HI", lcds.get(0).getText());
        Controller controller = controller();
        assertEquals(Color.green, controller.track.lightColours.get(0));
        assertEquals(Color.red, controller.track.lightColours.get(8));
        assertTrue(((DoubleRouter) controller.track.elements.get(9)).getStateAtoB());
        assertEquals(7, controller.trains.allTrains[0].speed);
        String leds = "";
        // Each later button goes to the left of the string, so the first button is the last
        // character.
        for (JRadioButton led : findAll(track.getSimGui().getMainPanel(), JRadioButton.class))
            leds = (led.isSelected() ? "1" : "0") + leds;
        assertEquals("10100101", leds);

        design();
        // Leaving the simulation closes the controller window.
        assertTrue(waitFor(() -> controller() == null, 5000));
    }

    @Test
    void trainsHoldTheirElementsCollideAndFollowThePoints() {
        load(file("track.cir", "{ \"modules\" : [ ] }"));
        drop("ModuleTrainTrack", 100, 100);
        simulate();
        Controller controller = controller();
        // train 0 runs through the points, which lead to the siding, into train 1 standing there: all trains stop
        controller.updateSpeed(0, 7, false);
        assertTrue(waitFor(() -> controller.trains.stopAll, 10000));
        // Train 0's leading element is 14, and element 14 is still held by train 1.
        assertEquals(14, controller.trains.allTrains[0].trainElements[0]);
        assertEquals(1, controller.track.elements.get(14).reserveElement);

        Track track = controller.track;
        // an element is held by one train at a time, and only that train frees it
        assertEquals(0, track.reserveElement(12, 11, 0));
        assertEquals(-1, track.reserveElement(12, 11, 1));
        assertEquals(-1, track.freeElement(12, 1));
        assertEquals(0, track.freeElement(12, 0));
        assertEquals(0, track.reserveElement(12, 11, 1));
        // pulled toward its first way, the router leads on along the main line; from either way it leads back to 8
        track.pullElementTowardFirst(9);
        assertEquals(10, track.nextElement(9, 8, false, true));
        assertEquals(8, track.nextElement(9, 14, false, true));
        track.pullElementTowardLast(9);
        assertEquals(14, track.nextElement(9, 8, false, true));
        // the buffer stop ends the siding: past it a train is off the track
        assertEquals(16, track.nextElement(15, 14, false, true));
        assertEquals(-1, track.nextElement(16, 15, false, true));
        // -1, the element past the buffer stop, can be neither reserved nor freed.
        assertEquals(-1, track.reserveElement(-1, 16, 0));
        assertEquals(-1, track.freeElement(-1, 0));
    }
}
