package com.syrimex.hlstreet_library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.hlstreet_library.entity.Option;
import com.syrimex.hlstreet_library.entity.Slide;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍页：左右滑动或点"下一步"翻页，翻页时通知 OnSlideListener；最后一页点"完成"以 RESULT_OK 结束。
 */
public class IntroductionActivity extends AppCompatActivity {

    public static final String OPTION_RESULT = "introduction_option_result";

    private IntroductionConfiguration configuration;
    private ViewPager pager;
    private TextView next;
    private int currentSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        configuration = IntroductionConfiguration.getInstance();
        if (configuration.getStyle() != null) {
            configuration.getStyle().applyStyle(this);
        }
        setContentView(R.layout.introduction_activity);
        pager = (ViewPager) findViewById(R.id.introduction_pager);
        next = (TextView) findViewById(R.id.introduction_next);
        pager.setAdapter(new SlideAdapter(configuration.getSlides()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (configuration.getOnSlideListener() != null) {
                    configuration.getOnSlideListener().onSlideChanged(currentSlide, position);
                }
                currentSlide = position;
                updateNext();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSlide < configuration.getSlides().size() - 1) {
                    pager.setCurrentItem(currentSlide + 1);
                } else {
                    finishIntroduction();
                }
            }
        });
        updateNext();
    }

    private void updateNext() {
        next.setText(currentSlide < configuration.getSlides().size() - 1
                ? R.string.introduction_next : R.string.introduction_done);
    }

    /**
     * 这些页没有选项，结果是空列表(不为 null)
     */
    private void finishIntroduction() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(OPTION_RESULT, new ArrayList<Option>());
        setResult(RESULT_OK, result);
        finish();
    }

    private static class SlideAdapter extends PagerAdapter {
        private final List<Slide> slides;

        SlideAdapter(List<Slide> slides) {
            this.slides = slides;
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Slide slide = slides.get(position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.introduction_slide, container, false);
            view.setBackgroundColor(ContextCompat.getColor(container.getContext(), slide.getColorResource()));
            ((ImageView) view.findViewById(R.id.introduction_slide_image)).setImageResource(slide.getImage());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
