/*
 * Binds template previews on cards that keep the page's aspect ratio at a fixed height taken from
 * R.dimen.template_list_height. The render image is loaded with Glide. A template whose isSelected
 * flag is true gets a purple card stroke, and the others get color 0, a transparent stroke.
 * Selection is read from the items themselves.
 */
package app.adapter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.card.MaterialCardView;
import com.kuxin.puzzle.R;
import com.evrovex.puzzle.helper.net.dto.TemplateListDto;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public final class TemplateAdapter extends BaseQuickAdapter<TemplateListDto.Template, BaseViewHolder> {

    public String selectedId;

    public TemplateAdapter(int layoutResId, List<TemplateListDto.Template> templateList) {
        super(layoutResId, templateList);

        selectedId = "";
    }

    @Override
    public void convert(BaseViewHolder holder, TemplateListDto.Template item) {
        MaterialCardView mcvContainer = holder.getView(R.id.templatePreviewContainer);
        ImageView ivPreview = holder.getView(R.id.ivTemplatePreview);

        Glide.with(getContext())
                .load(item.getRenderImg())
                .into(ivPreview);

        float imageAreaHeight = getContext().getResources().getDimension(R.dimen.template_list_height);
        // The width scales the fixed height by pageWidth / pageHeight. A 1080x1920 page in a 300px
        // area gives 0.5625 × 300 = 168.75, cut to 168. The 1f factor keeps the division from
        // being integer division, which would give 0 here.
        int width = (int) (1f * item.getPageWidth() / item.getPageHeight() * imageAreaHeight);

        ViewGroup.LayoutParams layoutParams = mcvContainer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) imageAreaHeight;
        mcvContainer.setLayoutParams(layoutParams);
        mcvContainer.setStrokeColor(
                item.isSelected() ? Color.parseColor("#FFD283FB") : 0
        );
    }

}
