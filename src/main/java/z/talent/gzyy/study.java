/*
 * Fragment that inflates the study layout and wires five buttons, each of which starts a different
 * activity using the hosting activity as the Context; none of the intents carry extras.
 */
package z.talent.gzyy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class study extends Fragment {
	/**
	 * These hold views of the layout inflated in onCreateView and are reassigned each time the
	 * view is recreated.
	 */
	Button searchButton,textbookButton,gaokaoButton,materialsButton,exerciseButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view=inflater.inflate(R.layout.study, container, false);
		textbookButton=(Button)view.findViewById(R.id.kb);
		gaokaoButton=(Button)view.findViewById(R.id.gk);
		searchButton=(Button)view.findViewById(R.id.cx);
		exerciseButton=(Button)view.findViewById(R.id.zw);
		materialsButton=(Button)view.findViewById(R.id.zl);
		textbookButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Builds the Intent inline; the other four buttons use a local variable first,
					// with the same effect.
					startActivity(new Intent(getActivity(),sbitem.class));

				}
			});gaokaoButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),english3500.class);
					startActivity(intent);
				}

			});searchButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),searchword.class);
					startActivity(intent);
				}

			});exerciseButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),zw.class);
					startActivity(intent);
				}

			});materialsButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),ScrollingActivity.class);
					startActivity(intent);
				}

			});
		// The returned view becomes the fragment's root view.
		return view;
	}


	}
