/*
 * Holds a photo count and a template list for a template panel, publishing the list through a
 * MutableLiveData that is created only on first access. setTemplateList refills one long-lived
 * list and posts that same instance, so observers and getTemplateList share one object.
 */
package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrovex.puzzle.helper.net.dto.TemplateListDto;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;


public final class TemplateViewModel extends ViewModel {
    public int photoCount;
    private final List<TemplateListDto.Template> templateList;
    private final Lazy templateLiveData;

    public TemplateViewModel() {
        // One photo until the panel's arguments give the count.
        this.photoCount = 1;
        this.templateList = new ArrayList<>();
        // The synchronized Kotlin lazy defers creating the live data until getTemplateLiveData is
        // first called.
        this.templateLiveData = LazyKt.lazy(TemplateLiveDataFactory.instance);
    }

    public final int getPhotoCount() {
        return this.photoCount;
    }

    public final List<TemplateListDto.Template> getTemplateList() {
        return this.templateList;
    }

    public final MutableLiveData<List<TemplateListDto.Template>> getTemplateLiveData() {
        return (MutableLiveData) this.templateLiveData.getValue();
    }

    public final void setPhotoCount(int photoCount) {
        // No range check is made, so zero or negative counts are stored as given.
        this.photoCount = photoCount;
    }

    public final void setTemplateList(List<TemplateListDto.Template> templateList) {
        Intrinsics.checkNotNullParameter(templateList, "templateList");
        // Clearing first means that passing getTemplateList() itself leaves the list empty.
        this.templateList.clear();
        this.templateList.addAll(templateList);
        // setValue must run on the main thread and posts the held instance, not the argument.
        this.getTemplateLiveData().setValue(this.templateList);
    }

    public static final class TemplateLiveDataFactory extends Lambda<MutableLiveData<List<? extends TemplateListDto.Template>>>
            implements Function0<MutableLiveData<List<? extends TemplateListDto.Template>>> {
        /**
         * A shared stateless factory; each lazy calls invoke at most once.
         */
        public static final TemplateLiveDataFactory instance = new TemplateLiveDataFactory();

        @Override
        public final MutableLiveData invoke() {
            return new MutableLiveData<>();
        }

        public TemplateLiveDataFactory() {
            // super(0) declares an arity of zero for invoke.
            super(0);
        }
    }
}
