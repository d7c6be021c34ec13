/*
 * Generic paged response holding the current page, the total page count and that page's items.
 */
package cn.midaria.model.response;

import java.io.Serializable;
import java.util.List;

public class PageResponse<T> extends BaseResponse implements Serializable {
    protected int currentPage;
    protected int pageCount;
    protected List<T> list;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean hasNextPage() {
        // With currentPage 2 and pageCount 3 this returns true; at page 3 of 3 it returns false.
        return pageCount > currentPage;
    }

    public boolean isListEmpty() {
        // True for both a null list and an empty list.
        return list == null || list.isEmpty();
    }

}
