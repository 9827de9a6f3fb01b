package pelravex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.v_2;

import com.evrovex.puzzle.helper.net.dto.TemplateListDto;

import c9.a_2;

import d9.l_2;

import d9.m_2;

import java.util.ArrayList;
import java.util.List;

import r8.e_2;

import r8.f_2;

public final class TemplateViewModel extends ViewModel {
    public int pageIndex;
    public final List<TemplateListDto.Template> templateList;
    public final e_2 templateLiveData;

    public TemplateViewModel() {
        // Pages are counted from 1, not 0.
        this.pageIndex = 1;
        this.templateList = new ArrayList<>();
        this.templateLiveData = f_2.a(TemplateLiveDataFactory.instance);
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final List<TemplateListDto.Template> getTemplateList() {
        return this.templateList;
    }

    public final v_2<List<TemplateListDto.Template>> getTemplateLiveData() {
        return (v_2) this.templateLiveData.getValue();
    }

    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Replaces the held contents rather than appending, so a caller loading further pages must
     * pass the combined list. Passing getTemplateList() itself empties it, because clear runs
     * before addAll.
     */
    public final void setTemplateList(List<TemplateListDto.Template> templateList) {
        l_2.f(templateList, "templateList");
        this.templateList.clear();
        this.templateList.addAll(templateList);
        this.getTemplateLiveData().j(this.templateList);
    }

    public static final class TemplateLiveDataFactory extends m_2<v_2<List<? extends TemplateListDto.Template>>>
            implements a_2<v_2<List<? extends TemplateListDto.Template>>> {
        public static final TemplateLiveDataFactory instance = new TemplateLiveDataFactory();

        @Override
        public final v_2 invoke() {
            return new v_2<>();
        }

        public TemplateLiveDataFactory() {
            super(0);
        }
    }
}
