/*
 * Talks to the SOP web service through the request helpers inherited from BaseData. It fetches
 * group lists and single items, saves and deletes items as JSON, and uploads captured media. List
 * and item calls take a path from SOPUrls and pass a Gson TypeToken, so the response wrapper
 * deserialises into the right model type. Uploads turn a bitmap or a content Uri into a byte array
 * and return the Name field of the upload result.
 */
package nl.ralvetec.mobile.sop.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import eu.triodor.exceptions.SerializationException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;
import nl.ralvetec.mobile.sop.constants.SOPUrls;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.models.GroupModel;
import nl.ralvetec.mobile.sop.models.ItemModel;
import nl.ralvetec.mobile.sop.models.SOPItemDeleteModel;

public class SOPData extends BaseData {

    public List<GroupModel> getSOPList(SOPTypes type) throws Exception {
        List<GroupModel> ret;
        String path = "";
        // Custom and Default have their own paths; any other value, including All and null, falls
        // through to the list of all items.
        if (type==SOPTypes.Custom)
            path=SOPUrls.SERVICE_SOP_LIST_CUSTOMS;
        else if(type==SOPTypes.Default)
            path=SOPUrls.SERVICE_SOP_LIST_DEFAULTS;
        else
            path=SOPUrls.SERVICE_SOP_LIST_ALL;

        // The anonymous TypeToken subclass keeps the generic argument at runtime, which Gson needs
        // to build ResponseListModel<GroupModel>.
        ret= super.getModelList(path, new TypeToken<ResponseListModel<GroupModel>>(){}.getType());


        return ret;
    }

    public ItemModel getSOPItem(int itemId) throws Exception {

        return (ItemModel) super.getModel(String.format(SOPUrls.SERVICE_SOP_ITEM_GET, itemId), new TypeToken<ResponseModel<ItemModel>>(){}.getType());
    }

    public ItemModel saveSOPItem(ItemModel item) throws Exception{
        String sop;
        try {
            sop=item.toJson();
        }catch (Exception ex){
            // Any serialisation failure becomes a SerializationException that carries no cause,
            // and no request is sent.
            throw new SerializationException();
        }
        return (ItemModel) saveModel(SOPUrls.SERVICE_SOP_SAVE,sop,new TypeToken<ResponseModel<ItemModel>>(){}.getType());
    }

    public void deleteSOPItem(int itemid) throws Exception{
        SOPItemDeleteModel deleteModel = new SOPItemDeleteModel();
        deleteModel.itemid=itemid;
        deleteModel.validateitem=true;
        post(SOPUrls.SERVICE_SOP_ITEM_DELETE,deleteModel.toJson(), true, true);
    }


    public String uploadPhoto(Bitmap photo) throws Exception {
        String ret;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at JPEG quality 100 into memory, so the whole encoded picture is held as one
        // array before the upload.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] pictureBytes = baos.toByteArray();
        ret = upload("picture.jpg", pictureBytes).Name;

        return ret;
    }

    public String uploadVideo(Uri videoUri, Context context) throws Exception {
        String ret;
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // try-with-resources closes the stream even when a read throws; the whole video is copied
        // into memory in 1024-byte chunks before the upload.
        try (InputStream inputStream = context.getContentResolver().openInputStream(videoUri)) {
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        }
        byte[] sourceBytes = byteBuffer.toByteArray();
        ret = upload("video.mp4", sourceBytes).Name;
        return ret;
    }

}
