/*
 * Backs an expandable list of notices. The constructor inflates one group view per notice, showing
 * its title and entry time, and one child view showing its content. All views are built up front
 * and returned as they are, with convertView ignored. Group and child ids are the hash codes of
 * those fixed view objects, and because the objects never change, hasStableIds can return true.
 */
package belsavo.SSCCustomer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	private int groupSize;
	private RelativeLayout[] groupLayout;
	private RelativeLayout[][] childLayout;


	public ExpandableAdapter(Context context, ArrayList<Notice.Notice_Item> NoticeItem, int groupLayoutID, int childLayoutID) {

		// With no notices the view arrays are never allocated, and getGroupCount returns 0.
		groupSize = NoticeItem.size();

		if( groupSize>0 ) {

			// 각 그룹, 차일드 배열을 초기화한다.
			LayoutInflater Inflater = LayoutInflater.from(context);
			groupLayout=new RelativeLayout[groupSize];
			childLayout=new RelativeLayout[groupSize][];

			// 그룹과 차일드 사이에 관계를 맺어준다.
			for (int i=0; i<groupSize; i++ ) {
				groupLayout[i]=(RelativeLayout) Inflater.inflate(groupLayoutID, null);
				// Each view's tag holds the same text it displays: the title for groups and the
				// content for children.
				groupLayout[i].setTag(NoticeItem.get(i).mi_제목);					

				TextView t = (TextView) groupLayout[i].findViewById(R.id.T제목);
				t.setText(NoticeItem.get(i).mi_제목);	
				t = (TextView) groupLayout[i].findViewById(R.id.T입력시간);
				t.setText(NoticeItem.get(i).mi_입력시간);	

				// Exactly one child per group, so getChildrenCount returns 1 for every notice.
				childLayout[i]=new RelativeLayout[1];		
				childLayout[i][0]= (RelativeLayout) Inflater.inflate(childLayoutID, null);
				childLayout[i][0].setTag(NoticeItem.get(i).mi_내용);

				t = (TextView) childLayout[i][0].findViewById(R.id.T내용);
				t.setText(NoticeItem.get(i).mi_내용);	
			}
		}

		Log.d("NeoCustomer", "GO_Notice setOnGroupExpandListener Exception : ");
	}

	// 전체 차일드 Count 리턴
	@Override
	public int getChildrenCount(int groupPosition) {
		return childLayout[groupPosition].length;
	}

	// 차일드의 절대값(layout) 리턴
	@Override
	public RelativeLayout getChild(int groupPosition, int childPosition) {
		return childLayout[groupPosition][childPosition];
	}

	// 차일드의 ID값 리턴
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The view object behind this hash code is built once in the constructor and never
		// replaced, so the id stays the same for the adapter's life.
		return childLayout[groupPosition][childPosition].hashCode();
	} 

	// 차일드뷰를 리턴한다.
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		// convertView is not used; the same prebuilt child is returned every time.
		return childLayout[groupPosition][childPosition];
	}

	// 그룹의 절대값을 리턴
	@Override
	public RelativeLayout getGroup(int groupPosition) {
		return groupLayout[groupPosition];
	}

	// 전체 그룹의 Count를 리턴
	@Override
	public int getGroupCount() {
		return groupSize;
	}

	// 해당 그룹의 ID값을 리턴
	@Override
	public long getGroupId(int groupPosition) {
		return groupLayout[groupPosition].hashCode();
	}

	// 그룹뷰를 리턴한다.
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return groupLayout[groupPosition];
	}

	// ID값이 고정적인가에 대해 리턴
	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 차일드중에 클릭이 가능한가에 대해 리턴
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
