/*
 * Models a list of layouts read from a reply, where each LayoutInfoDto carries its cells as JSON
 * text in content. convertJsonStr parses that text with org.json and Gson into DataBean objects,
 * then toLayoutModelList turns them into Widget objects with position and size ratios and, for
 * each edge, links to other widgets chosen by id. Callers set content (for example by Gson), call
 * convertJsonStr, and only then read getLayoutList, which stays empty until that call. layoutList
 * is transient, so Gson neither reads nor writes it.
 */
package com.evrovex.puzzle.helper.net.dto;

import app.canvas.Widget;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class LayoutListDto extends BaseDto {

   /**
    * Taken from the reply as is and never checked against the size of list.
    */
   private int count;
   private List<LayoutListDto.LayoutInfoDto> list = new ArrayList<>();

   public final int getCount() {
      return this.count;
   }

   public final List<LayoutListDto.LayoutInfoDto> getList() {
      return this.list;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public final void setList(List<LayoutListDto.LayoutInfoDto> list) {
      this.list = list;
   }

   public static final class LayoutInfoDto {

      private int imgNum;
      /**
       * Must hold a JSON array of cell objects; if the text does not parse as an array,
       * convertJsonStr rethrows the JSONException without declaring it.
       */
      private String content = "";
      private String layoutId = "";
      private String thumbImg = "";
      /**
       * Filled by convertJsonStr and read by toLayoutModelList; a list set through the setter is
       * used directly by toLayoutModelList.
       */
      private List<LayoutListDto.DataBean> layoutDtoList = new ArrayList<>();
      // Built from content by convertJsonStr, never read from the reply.
      private transient List<Widget> layoutList = new ArrayList<>();

      // Parses content into layoutDtoList, then rebuilds layoutList from it
      public final void convertJsonStr() {
         try {
            // Clearing first keeps a second call from appending the same beans again.
            this.layoutDtoList.clear();
            JSONArray array = new JSONArray(this.content);
            // A failure on any element ends the loop there, but the beans parsed before it are
            // kept and widgets are still built from them; with three elements and a bad second
            // one, only the first becomes a widget.
            try {
               int length = array.length();
               for (int i = 0; i < length; i++) {
                  // Each element is turned back into a string and parsed by Gson, so fields
                  // missing from the element keep their defaults: zero for numbers and null for
                  // the edge beans.
                  LayoutListDto.DataBean bean = new Gson().fromJson(array.getJSONObject(i).toString(), LayoutListDto.DataBean.class);
                  this.layoutDtoList.add(bean);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            // The returned list is ignored here, since the same list is kept in layoutList.
            toLayoutModelList();
         } catch (JSONException e) {
            // Only the JSONArray constructor can get here, because errors inside the loop are
            // caught above; sneakyThrow throws on its own, and the throw keyword only satisfies
            // the compiler.
            throw sneakyThrow(e);
         }
      }

      public final String getContent() {
         return this.content;
      }

      public final int getImgNum() {
         return this.imgNum;
      }

      public final List<LayoutListDto.DataBean> getLayoutDtoList() {
         return this.layoutDtoList;
      }

      public final String getLayoutId() {
         return this.layoutId;
      }

      public final List<Widget> getLayoutList() {
         return this.layoutList;
      }

      public final String getThumbImg() {
         return this.thumbImg;
      }

      public final void setContent(String content) {
         this.content = content;
      }

      public final void setImgNum(int imgNum) {
         this.imgNum = imgNum;
      }

      public final void setLayoutDtoList(List<LayoutListDto.DataBean> layoutDtoList) {
         this.layoutDtoList = layoutDtoList;
      }

      public final void setLayoutId(String layoutId) {
         this.layoutId = layoutId;
      }

      public final void setLayoutList(List<Widget> layoutList) {
         this.layoutList = layoutList;
      }

      public final void setThumbImg(String thumbImg) {
         this.thumbImg = thumbImg;
      }

      // Builds one widget per bean, then links each widget's edges to the widgets whose ids are listed
      public final List<Widget> toLayoutModelList() {
         List<LayoutListDto.DataBean> beans = this.layoutDtoList;
         // Keyed by bean id in insertion order; if two beans share an id, the later widget
         // replaces the earlier one, so both beans' passes below fetch that later widget, which is
         // then added to layoutList twice and gets both sets of links.
         Map<Integer, Widget> map = new LinkedHashMap<>();
         for (LayoutListDto.DataBean bean : beans) {
            Widget widget = new Widget();
            widget.setRatioX(bean.getX());
            widget.setRatioY(bean.getY());
            widget.setWidthRatio(bean.getWidth());
            widget.setHeightRatio(bean.getHeight());
            map.put(bean.getId(), widget);
         }
         // The list is cleared in place, not replaced, so a reference taken earlier from
         // getLayoutList sees the rebuilt contents.
         this.layoutList.clear();
         for (LayoutListDto.DataBean bean : beans) {
            Widget widget = map.get(bean.getId());
            if (widget == null) {
               continue;
            }
            // Example: bean 1 with right.incr [2] and bean 2 with left.decr [1] give
            // w1.rightLinks.first = [w2] and w2.leftLinks.second = [w1].
            LayoutListDto.DataBean.LBean left = bean.getLeft();
            // A WidgetLinks holder is created only when an edge has incr or decr, so an edge
            // missing from the bean leaves the widget's links as they were.
            if (left != null) {
               List<Integer> incr = left.getIncr();
               if (incr != null) {
                  if (widget.getLeftLinks() == null) {
                     widget.setLeftLinks(new Widget.WidgetLinks());
                  }
                  List<Widget> target = widget.getLeftLinks().getFirst();
                  for (Integer id : incr) {
                     // Ids that match no bean are skipped, and an id equal to the bean's own id
                     // links the widget to itself.
                     Widget linked = map.get(id.intValue());
                     if (linked != null) {
                        target.add(linked);
                     }
                  }
               }
               List<Integer> decr = left.getDecr();
               if (decr != null) {
                  if (widget.getLeftLinks() == null) {
                     widget.setLeftLinks(new Widget.WidgetLinks());
                  }
                  List<Widget> target = widget.getLeftLinks().getSecond();
                  for (Integer id : decr) {
                     Widget linked = map.get(id.intValue());
                     if (linked != null) {
                        target.add(linked);
                     }
                  }
               }
            }
            // Same mapping for the top edge: incr ids go to first and decr ids go to second.
            LayoutListDto.DataBean.TBean top = bean.getTop();
            if (top != null) {
               List<Integer> incr = top.getIncr();
               if (incr != null) {
                  if (widget.getTopLinks() == null) {
                     widget.setTopLinks(new Widget.WidgetLinks());
                  }
                  List<Widget> target = widget.getTopLinks().getFirst();
                  for (Integer id : incr) {
                     Widget linked = map.get(id.intValue());
                     if (linked != null) {
                        target.add(linked);
                     }
                  }
               }
               List<Integer> decr = top.getDecr();
               if (decr != null) {
                  if (widget.getTopLinks() == null) {
                     widget.setTopLinks(new Widget.WidgetLinks());
                  }
                  List<Widget> target = widget.getTopLinks().getSecond();
                  for (Integer id : decr) {
                     Widget linked = map.get(id.intValue());
                     if (linked != null) {
                        target.add(linked);
                     }
                  }
               }
            }
            // Same mapping for the right edge.
            LayoutListDto.DataBean.RBean right = bean.getRight();
            if (right != null) {
               List<Integer> incr = right.getIncr();
               if (incr != null) {
                  if (widget.getRightLinks() == null) {
                     widget.setRightLinks(new Widget.WidgetLinks());
                  }
                  List<Widget> target = widget.getRightLinks().getFirst();
                  for (Integer id : incr) {
                     Widget linked = map.get(id.intValue());
                     if (linked != null) {
                        target.add(linked);
                     }
                  }
               }
               List<Integer> decr = right.getDecr();
               if (decr != null) {
                  if (widget.getRightLinks() == null) {
                     widget.setRightLinks(new Widget.WidgetLinks());
                  }
                  List<Widget> target = widget.getRightLinks().getSecond();
                  for (Integer id : decr) {
                     Widget linked = map.get(id.intValue());
                     if (linked != null) {
                        target.add(linked);
                     }
                  }
               }
            }
            // Same mapping for the bottom edge.
            LayoutListDto.DataBean.BBean bottom = bean.getBottom();
            if (bottom != null) {
               List<Integer> incr = bottom.getIncr();
               if (incr != null) {
                  if (widget.getBottomLinks() == null) {
                     widget.setBottomLinks(new Widget.WidgetLinks());
                  }
                  List<Widget> target = widget.getBottomLinks().getFirst();
                  for (Integer id : incr) {
                     Widget linked = map.get(id.intValue());
                     if (linked != null) {
                        target.add(linked);
                     }
                  }
               }
               List<Integer> decr = bottom.getDecr();
               if (decr != null) {
                  if (widget.getBottomLinks() == null) {
                     widget.setBottomLinks(new Widget.WidgetLinks());
                  }
                  List<Widget> target = widget.getBottomLinks().getSecond();
                  for (Integer id : decr) {
                     Widget linked = map.get(id.intValue());
                     if (linked != null) {
                        target.add(linked);
                     }
                  }
               }
            }
            // Widgets are added in bean order, which is the order of elements in content.
            this.layoutList.add(widget);
         }
         return this.layoutList;
      }

      // Rethrows a checked exception without declaring it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   /**
    * One cell of a layout: x, y, width and height become the widget's ratio values, and id is the
    * number other cells use in their incr and decr lists.
    */
   public static final class DataBean {

      private BBean bottom;
      private float height;
      private int id;
      private LBean left;
      private RBean right;
      private TBean top;
      private float width;
      private float x;
      private float y;

      public final BBean getBottom() {
         return this.bottom;
      }

      public final float getHeight() {
         return this.height;
      }

      public final int getId() {
         return this.id;
      }

      public final LBean getLeft() {
         return this.left;
      }

      public final RBean getRight() {
         return this.right;
      }

      public final TBean getTop() {
         return this.top;
      }

      public final float getWidth() {
         return this.width;
      }

      public final float getX() {
         return this.x;
      }

      public final float getY() {
         return this.y;
      }

      public final void setBottom(BBean bottom) {
         this.bottom = bottom;
      }

      public final void setHeight(float height) {
         this.height = height;
      }

      public final void setId(int id) {
         this.id = id;
      }

      public final void setLeft(LBean left) {
         this.left = left;
      }

      public final void setRight(RBean right) {
         this.right = right;
      }

      public final void setTop(TBean top) {
         this.top = top;
      }

      public final void setWidth(float width) {
         this.width = width;
      }

      public final void setX(float x) {
         this.x = x;
      }

      public final void setY(float y) {
         this.y = y;
      }

      /**
       * Lists the ids linked across the left edge; toLayoutModelList puts incr ids in the widget's
       * first list and decr ids in its second, and either may be null.
       */
      public static final class LBean {

         private List<Integer> decr;
         private List<Integer> incr;

         public final List<Integer> getDecr() {
            return this.decr;
         }

         public final List<Integer> getIncr() {
            return this.incr;
         }

         public final void setDecr(List<Integer> decr) {
            this.decr = decr;
         }

         public final void setIncr(List<Integer> incr) {
            this.incr = incr;
         }
      }

      /**
       * Same incr and decr id lists for the top edge.
       */
      public static final class TBean {

         private List<Integer> decr;
         private List<Integer> incr;

         public final List<Integer> getDecr() {
            return this.decr;
         }

         public final List<Integer> getIncr() {
            return this.incr;
         }

         public final void setDecr(List<Integer> decr) {
            this.decr = decr;
         }

         public final void setIncr(List<Integer> incr) {
            this.incr = incr;
         }
      }

      /**
       * Same incr and decr id lists for the right edge.
       */
      public static final class RBean {

         private List<Integer> decr;
         private List<Integer> incr;

         public final List<Integer> getDecr() {
            return this.decr;
         }

         public final List<Integer> getIncr() {
            return this.incr;
         }

         public final void setDecr(List<Integer> decr) {
            this.decr = decr;
         }

         public final void setIncr(List<Integer> incr) {
            this.incr = incr;
         }
      }

      /**
       * Same incr and decr id lists for the bottom edge.
       */
      public static final class BBean {

         private List<Integer> decr;
         private List<Integer> incr;

         public final List<Integer> getDecr() {
            return this.decr;
         }

         public final List<Integer> getIncr() {
            return this.incr;
         }

         public final void setDecr(List<Integer> decr) {
            this.decr = decr;
         }

         public final void setIncr(List<Integer> incr) {
            this.incr = incr;
         }
      }
   }
}
