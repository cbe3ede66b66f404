/*
 * Builds an in-memory sample item named Clean Cubicle in group Vector, with ten steps. The first
 * step is a video and the other nine are pictures. Ids, item ids and order run from 1 to 10, while
 * titles and descriptions use the zero-based index; for example, the fourth step has order 4 and
 * the title Step3.
 */
package nl.ralvetec.mobile.sop.dummy;

import java.util.ArrayList;

import nl.ralvetec.mobile.sop.constants.MediaType;
import nl.ralvetec.mobile.sop.models.ItemModel;
import nl.ralvetec.mobile.sop.models.StepModel;

public class DumyData {
    public static ItemModel generateDumyVectorStepsModel() {
        ItemModel item = new ItemModel();
        item.steps = new ArrayList<StepModel>();
        for (int i = 0; i < 10; i++) {
            StepModel step = new StepModel();
            step.description = "Step description demo (" + i + ")";
            step.id = i + 1;
            step.itemid = i + 1;
            if (i == 0) {
                step.mediaurl = "http://192.168.13.93/testvideo.mp4";
                step.mediatype = MediaType.VIDEO.getValue();

            } else {
                step.mediaurl = "http://192.168.13.93/welcomee.png";
                step.mediatype = MediaType.PICTURE.getValue();

            }

            step.order = i + 1;
            step.title = "Step" + i;
            item.steps.add(step);
        }
        item.groupName = "Vector";
        item.name = "Clean Cubicle";
        return item;
    }
}
