/*
 * Models a track crossing of two independent straight segments, A–B and C–D, that share one
 * reservation owner but only one of which may be claimed at a time. reserveElement records the
 * train and marks whichever segment the entry neighbour belongs to; freeElement clears both marks.
 * getNextElement and draw use the same neighbour slots, 0 and 1 for the A/B ends and 2 and 3 for
 * C/D, to pick a segment, so setAdjacentElements must fill those slots before either is used.
 * Point C and D coordinates come from the constructor array or from the character-by-character
 * readers.
 */
package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;
import java.io.InputStreamReader;

class SimpleIntersection extends TrainTrackElement {
    public int[] pointC = new int[2];
    public int[] pointD = new int[2];
    /**
     * Scratch polygon buffers overwritten on every draw call, once per segment painted.
     */
    public int[] drawElementX = new int[4];
    public int[] drawElementY = new int[4];
    
    /* 
    si reserveElementAB || reserveElementCD => element reservado
    */
    public int[] adjacentElements = {-1, -1, -1, -1};

    public boolean reserveElementAB = false, reserveElementCD = false;
	
    /**
     * ints must hold at least eight values; indices 4–5 and 6–7 give the C and D coordinates.
     */
    public SimpleIntersection(ApplicationController sim, int id, int[] ints) {
        super(sim, id, ints);
        setPointC(ints[4], ints[5]);
        setPointD(ints[6], ints[7]);
    }

    @Override
    public int reserveElement(int entryElement, int trainId){
        /* Usar flag para indicar se pode ou nao ser reservado */
        if(reserveElement != -1 && reserveElement != trainId ){
            System.err.println("Error track already had a train element on it");
            return -1;
        } else {
            reserveElement = trainId;
        }
        // An entry from the A or B neighbour claims segment AB, and it is refused if CD is already
        // claimed; re-entering the claimed segment succeeds.
        if(entryElement == adjacentElements[1] || entryElement == adjacentElements[0]){
            if(reserveElementCD == false){
                reserveElementAB = true;
            } else{
                System.err.println("Error - Separating Wagons at Simple Intersection #AB or possible collision");
                return -1;
            }
        } else if(entryElement == adjacentElements[2] || entryElement == adjacentElements[3]){
            if(reserveElementAB == false){
                reserveElementCD = true;
            } else {
                System.err.println("Error - Separating Wagons at Simple Intersection #CD or possible collision");
                return -1;
            }
        } else {
            /* Tratar possível erro ocorrido! */
            System.err.println("Error - Not detecting adequate behaviour in simple intersection with id: " + idElement);
            return -1;
        }
        return 0;
    }
    
    @Override
    public int freeElement(int idTrain) {
        // Succeeds for the owning train or when nothing is reserved, and it always clears both
        // segment flags; any other train gets -1 and changes nothing.
        if(idTrain == reserveElement || reserveElement == -1 ){
            reserveElement = -1 ; 
            reserveElementAB = false;
            reserveElementCD = false;
            return 0;
        } else{
            return -1;
        }
    }
	
    public void setPointC(int pointCX, int pointCY) {
        pointC[0] = pointCX;
        pointC[1] = pointCY;
    }

    public int[] getPointC() {
        return pointC;
    }

    public void readPointC(InputStreamReader readConfig, int type) {
        try{
            int aux1, aux2;
            // Subtracting 48 turns a digit character into its value, and leading characters that
            // map to -16 are skipped.
            aux1 = readConfig.read() -48;
            while(aux1 == -16){
                aux1 = readConfig.read() - 48;
            }
            int temp = aux1;
            aux1 = readConfig.read() -48;
            // Digits accumulate in base 10 until the -16 delimiter appears, e.g. reading 4 then 2
            // gives 4*10+2 = 42.
            while(aux1 != -16){
                temp *= 10;
                temp += aux1;
                aux1 = readConfig.read() -48;
            }
            aux1 = temp;

            aux2 = readConfig.read() -48;
            while(aux2 == -16){
                aux2 = readConfig.read() - 48;
            }
            temp = aux2;
            aux2 = readConfig.read() -48;
            // With type 2 the second number ends at -35 and one more character is consumed after
            // it; otherwise it ends at -16 like the first.
            if(type == 2){
                while(aux2 != -35){
                    temp *= 10;
                    temp += aux2;
                    aux2 = readConfig.read() -48;
                }
                readConfig.read();
            } else{
                while(aux2 != -16){
                    temp *= 10;
                    temp += aux2;
                    aux2 = readConfig.read() -48;
                }
            }
            aux2 = temp;
            
            setPointC(aux1,aux2);
        }
        catch(Exception ex){
            // A read error is only logged, so point C keeps its earlier value.
            ex.printStackTrace();
            System.err.println("error in classe TrainTrackElement with point A: " + ex);
        }
    }
	
    public void readPointD(InputStreamReader readConfig, int type) {
        try{
            int aux1, aux2;
            aux1 = readConfig.read() -48;
            while(aux1 == -16){
                aux1 = readConfig.read() - 48;
            }
            int temp = aux1;
            aux1 = readConfig.read() -48;
            while(aux1 != -16){
                temp *= 10;
                temp += aux1;
                aux1 = readConfig.read() -48;
            }
            aux1 = temp;

            aux2 = readConfig.read() -48;
            while(aux2 == -16){
                aux2 = readConfig.read() - 48;
            }
            temp = aux2;
            aux2 = readConfig.read() -48;
            // The second number stops at -35, -38 or end of stream, where read() returns -1 and
            // the check sees -49; only after -35 is one extra character consumed.
            while(aux2 != -35 && aux2 != -38 && aux2 != -49){
                temp *= 10;
                temp += aux2;
                aux2 = readConfig.read() -48;
            }
            if(aux2 == -35){
                readConfig.read();
            }
            aux2 = temp;
            
            setPointD(aux1,aux2);
        }
        catch(Exception ex){
            ex.printStackTrace();
            System.err.println("error in classe TrainTrackElement with point A: " + ex);
        }
    }
	
    public void setPointD(int pointDX, int pointDY) {
        pointD[0] = pointDX;
        pointD[1] = pointDY;
    }

    public int[] getPointD() {
        return pointD;
    }


    @Override
    public int[] getAdjacentElements() {
        // Returns the live array, so changes made by callers alter this element's neighbours.
        return adjacentElements;
    }

    @Override
    public void setAdjacentElements(int element, int point) {
        // point must be 0..3, otherwise the array index throws.
        adjacentElements[point] = element;
    }
	
	
    @Override
    public void draw(Graphics gr, int entryElement, Color colour) {
        //entryElement igual a -1 pinta os dois troços (AB e CD)
        //pinta o troço AB se entryElement for adjacente a A ou B
        if(entryElement == adjacentElements[0] || entryElement == adjacentElements[1] ||  entryElement == -1){
            gr.setColor(colour);
            // If the x values differ, the band is drawn as horizontal, 2 px above and below the
            // line; for A=(10,20), B=(50,20) this gives X {10,50,50,10}, Y {18,18,22,22}.
            if(pointB[0] != pointA[0]){
                /* horizontal moving train */
                drawElementX[0] = pointA[0];
                drawElementX[1] = pointB[0];
                drawElementX[2] = pointB[0];
                drawElementX[3] = pointA[0];
                drawElementY[0] = pointA[1]-2;
                drawElementY[1] = pointB[1]-2;
                drawElementY[2] = pointB[1]+2;
                drawElementY[3] = pointA[1]+2;
            } else {
                /* vertical moving train */
                drawElementX[0] = pointB[0]-2;
                drawElementX[1] = pointA[0]-2;
                drawElementX[2] = pointA[0]+2;
                drawElementX[3] = pointB[0]+2;
                drawElementY[0] = pointB[1];
                drawElementY[1] = pointA[1];
                drawElementY[2] = pointA[1];
                drawElementY[3] = pointB[1];
            }
            gr.fillPolygon(drawElementX, drawElementY, 4);
            gr.setColor(Color.black);
            // After the fill comes a black outline, and the caller's colour is set again
            // afterwards.
            gr.drawPolygon(drawElementX, drawElementY, 4);
            gr.setColor(colour);
        }
        if (entryElement == adjacentElements[2]||entryElement == adjacentElements[3]||entryElement == -1){
            gr.setColor(colour);
            // Segment CD uses the same band rule with C and D in place of A and B.
            if(pointD[0] != pointC[0]){
                drawElementX[0] = pointC[0];
                drawElementX[1] = pointD[0];
                drawElementX[2] = pointD[0];
                drawElementX[3] = pointC[0];
                drawElementY[0] = pointC[1]-2;
                drawElementY[1] = pointD[1]-2;
                drawElementY[2] = pointD[1]+2;
                drawElementY[3] = pointC[1]+2;
            } else {
                drawElementX[0] = pointD[0]-2;
                drawElementX[1] = pointC[0]-2;
                drawElementX[2] = pointC[0]+2;
                drawElementX[3] = pointD[0]+2;
                drawElementY[0] = pointD[1];
                drawElementY[1] = pointC[1];
                drawElementY[2] = pointC[1];
                drawElementY[3] = pointD[1];
            }
            gr.fillPolygon(drawElementX, drawElementY, 4);
            gr.setColor(Color.black);
            gr.drawPolygon(drawElementX, drawElementY, 4);
            gr.setColor(colour);
        }
        
    }

    @Override
    public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {
        int nextElement;
        // Going forward, a train leaves by the opposite end of the segment it entered; when
        // reversing, it goes back to the element it came from.
        if (adjacentElements[0] == entryElement && !reversing){
            nextElement = adjacentElements[1];
        }else if(adjacentElements[1] == entryElement && !reversing){
            nextElement = adjacentElements[0];
        }else if(adjacentElements[0] == entryElement && reversing){
            nextElement = adjacentElements[0];
        }else if(adjacentElements[1] == entryElement && reversing){
            nextElement = adjacentElements[1];
        }else if(idElement == entryElement && reversing){
            nextElement = adjacentElements[0];
        }else if(idElement == entryElement && !reversing){
            nextElement = adjacentElements[1];
        }else if (adjacentElements[2] == entryElement && !reversing){
            nextElement = adjacentElements[3];
        }else if (adjacentElements[3] == entryElement && !reversing){
            nextElement = adjacentElements[2];
        }else if(adjacentElements[2] == entryElement && reversing){
            nextElement = adjacentElements[2];
        }else if(adjacentElements[3] == entryElement && reversing){
            nextElement = adjacentElements[3];
        }
         else{
            // No slot matched, so -1 is returned as the next element.
            System.err.println("OOPS in TrainTrackElement!");
            System.err.println("entryElement: " + entryElement);
            nextElement = -1;
        }
        return nextElement;
    }
}
